/*
 * A worker thread repeatedly takes the dispatcher's next (id, event) pair, hands the event to the
 * handler registered for that id, and reports completion, until the dispatcher says it is stopped.
 * When nothing is sendable it either exits or waits on the dispatcher's monitor.
 */
package com.calretro.pacs.services.eventdispatcher.service;

import com.calretro.epvlib.hanging.Pair;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventHandler;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.UnableToReceiveException;

import java.util.UUID;

public class EventSender extends Thread
{
	EventDispatcher dispatcher;
	
	public EventSender(EventDispatcher disp)
	{
		dispatcher = disp;
	}
	
	public void run()
	{
		while(!dispatcher.isStopped())
		{
			Pair<UUID, Event> pair = dispatcher.getNextSendable();

			if (pair == null)
			{
				// Once the dispatcher is no longer running and the queue is drained, the thread
				// ends, stopping the dispatcher only if nothing remains pending.
				if (!dispatcher.isRunning())
				{
					if (dispatcher.hasNoSendable())
					{
						dispatcher.stopImmediately();
					}

					return;
				}

				try
				{
					synchronized (dispatcher)
					{
						// Waking depends on some other code notifying the dispatcher; an interrupt
						// just rechecks the loop.
						dispatcher.wait();
					}
				}
				catch (InterruptedException e)
				{
				}
				
				continue;
			}
			
			UUID id = pair.first();
			Event event = pair.second();
			
			EventHandler<?> handler = dispatcher.getHandler(id);
			
			if (handler != null)
			{
				// up to five attempts while the handler reports it cannot receive yet
				for (int i = 0; i < 5; i++)
				{
					try
					{
						handler.onEvent(event);
						break;
					}
					catch (UnableToReceiveException e)
					{
						System.out.println(i + ". try failed: " + e.getMessage());

						e.printStackTrace();
					}
					catch (Throwable t)
					{
						// Any other failure abandons this event without further attempts.
						t.printStackTrace();

						break;
					}
				}
			}
			
			// Completion is reported even when no handler exists or every attempt failed.
			dispatcher.sendFinished(pair.first());
		}
	}
}
