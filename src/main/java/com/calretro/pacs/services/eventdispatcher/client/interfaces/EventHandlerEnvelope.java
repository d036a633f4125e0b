/*
 * Serializable EventHandler that holds an EventHandlerRMI stub, so it can be passed to the remote
 * dispatcher, and each handleEvent there calls back over RMI into the exported handler. A
 * ConnectorException or RemoteException from that call is rethrown as UnableToReceiveException,
 * keeping the message and the original cause.
 */
package com.calretro.pacs.services.eventdispatcher.client.interfaces;

import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventHandler;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.UnableToReceiveException;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.rmi.EventHandlerRMI;

import java.io.Serializable;
import java.rmi.RemoteException;

public class EventHandlerEnvelope extends EventHandler<Event> implements Serializable {

	private static final long serialVersionUID = 1L;
	private EventHandlerRMI stub;

	public EventHandlerEnvelope(EventHandlerRMI stub) {
		this.stub = stub;
	}
	
	@Override
	public void handleEvent(Event ev) throws UnableToReceiveException {
		try {
			this.stub.handleEvent(ev);
		}
		catch(ConnectorException | RemoteException e) {
			throw new UnableToReceiveException(e.getMessage(), e);
		}
	}

}
