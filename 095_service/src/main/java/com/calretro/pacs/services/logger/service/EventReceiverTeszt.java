/*
 * Test thread that, when run, looks up the event dispatcher through the Connector, registers a
 * ReceiverTeszt under the given name and subscribes it to every event type; registration happens
 * once per run and the thread ends right after.
 */
package com.calretro.pacs.services.logger.service;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.IdNotRegistered;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.NullParameterException;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.EventDispatcherFacade;

import java.util.UUID;

public class EventReceiverTeszt extends Thread{
	private String name;
	
	public EventReceiverTeszt(String name){
		this.name = name;
	}
	
	public void run(){
		try {
			EventDispatcherFacade eventDispatcher = (EventDispatcherFacade) Connector.getInstance().get(EventDispatcherFacade.Caller);
			
			UUID id = eventDispatcher.regReceiver(new ReceiverTeszt(name));
			// Subscribing uses the id just returned, so it has to follow regReceiver.
			eventDispatcher.regEvent(EventType.ALL, id);
		} catch (ConnectorException | NullParameterException | IdNotRegistered e){
			// Any failure only prints the receiver name; nothing is retried.
			System.out.println("ED teszt: LOG receiver thread creation failed " + name);
		}
	}
}
