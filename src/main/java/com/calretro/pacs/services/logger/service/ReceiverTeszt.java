/*
 * Test handler that accepts any Event and counts how many this instance has received. From the
 * 2500th event on, it prints a timestamped line for every event. The line adds the user ID only
 * for a LogToFileEvent.
 */
package com.calretro.pacs.services.logger.service;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventHandler;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.UnableToReceiveException;

import java.text.SimpleDateFormat;
import java.util.Date;

// Tesztelo osztaly handlerhez
public class ReceiverTeszt extends EventHandler<Event> {
	private String name;
	/**
	 * Counter per instance; it starts at zero in the constructor and is never reset.
	 */
	private int receivedNum;
	
	public ReceiverTeszt(String name) {
		this.name = name;
		receivedNum = 0;
	}

	@Override
	public void handleEvent(Event event) throws UnableToReceiveException {
		++receivedNum;
		// The check is >= and not ==, so every event from the 2500th on prints: the 2499th is
		// silent, while the 2500th and the 2501st both print.
		if (receivedNum >= 2500) {
			SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss.SSS");
			if (event instanceof LogToFileEvent)
				System.out.println("ED teszt " + df.format(new Date()) + ": " + name + " received "
						+ receivedNum + " event; last event: " + ((LogToFileEvent)event).getUserId());
			else System.out.println("ED teszt " + df.format(new Date()) + ": " + name + " received "
					+ receivedNum + " event; last event");
		}
	}
}
