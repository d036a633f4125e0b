/*
 * A background thread that looks up the event dispatcher through the connector once it starts. It
 * registers a ReceiverTeszt handler carrying this thread's name and subscribes that handler to
 * every event type, then ends.
 */
package com.calretro.pacs.services.logger.service;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.IdNotRegistered;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.NullParameterException;
import com.calretro.pacs.common.interfaces.EventDispatcherFacade;

import java.util.UUID;

public class EventReceiverTeszt extends Thread {

	private String name;
	
	public EventReceiverTeszt(String name){
		this.name = name;
	}
	
	@Override
	public void run() {
				
		
		try {
			EventDispatcherFacade eventDispatcher = (EventDispatcherFacade) Connector.getInstance().get(EventDispatcherFacade.Caller);

			UUID uuid = eventDispatcher.regHandler(new ReceiverTeszt(name));
			// regEvent needs the UUID that regHandler returned, so the handler has to be
			// registered first.
			eventDispatcher.regEvent(EventType.ALL, uuid);
			
		} catch (ConnectorException e) {
			System.out.println("ED teszt: LOG receiver thread creation failed " + name);
		} catch (NullParameterException e) {
			System.out.println("ED teszt: LOG receiver thread creation failed " + name);
		} catch (IdNotRegistered e) {
			System.out.println("ED teszt: LOG receiver thread creation failed " + name);
		}
	}
}
