/*
 * Service that tries once a minute to look up the event dispatcher and register a LogReceiver for
 * all event types, and stops retrying once this succeeds. The dispatcher reference and receiver id
 * are written by the timer thread and read by stop. stop unregisters the receiver and cancels the
 * timer.
 */
package com.calretro.pacs.services.logger.service;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.connector.Service;
import com.calretro.pacs.connector.config.ModuleType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.IdNotRegistered;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.NullParameterException;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.EventDispatcherFacade;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class Logger extends Service {
	private UUID id;
	private EventDispatcherFacade eventDispatcher;
	private Timer registerTimer;
	
	@Override
	public void stop() {
		try {
			eventDispatcher.unregReceiver(id);
			registerTimer.cancel();			
		} catch (ConnectorException e) {
			e.printStackTrace();
		} catch (NullParameterException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void start() throws Exception {
		// try to register to the event dispatcher until one is available
		registerTimer = new Timer();
		// The first attempt runs at once (delay 0), and later ones run every 60000 ms until
		// cancel.
		registerTimer.schedule( new TimerTask() {	
			@Override
			public void run() {
				try {
					System.out.print("Logger trying to register to eventDispatcher...");
					
					eventDispatcher = (EventDispatcherFacade)Connector.getInstance().get(EventDispatcherFacade.Caller);
					id =  eventDispatcher.regReceiver(new LogReceiver());
					eventDispatcher.regEvent(EventType.ALL, id);
					
					// Cancelling from inside the task makes this run the last one.
					registerTimer.cancel();
					
					System.out.println("ok");
					
				}catch (ConnectorException | NullParameterException | IdNotRegistered e) {
					System.out.println("failed, because:");
					e.printStackTrace();
				} 
				
			}
		}, 0, 60*1000 );
	}

	@Override
	public ModuleType getType() {
		return ModuleType.LOGGER;
	}

}
