/*
 * Adapts a local EventHandler to the EventHandlerRMI callback so it can be exported over RMI:
 * handleEvent passes each incoming Event straight to the handler's onEvent, and any exception from
 * onEvent reaches the remote caller unchanged.
 */
package com.calretro.pacs.services.eventdispatcher.client.interfaces.rmi;

import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventHandler;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.UnableToReceiveException;

import java.rmi.RemoteException;

public class EventHandlerRMIServer implements EventHandlerRMI {

	private EventHandler<?> handler;
	
	public EventHandlerRMIServer(EventHandler<?> handler) {
		this.handler = handler;
	}

	@Override
	public void handleEvent(Event e) throws UnableToReceiveException,
			ConnectorException, RemoteException {
		handler.onEvent(e);
		
	}
	
}
