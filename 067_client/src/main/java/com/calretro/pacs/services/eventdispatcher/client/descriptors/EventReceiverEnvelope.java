package com.calretro.pacs.services.eventdispatcher.client.descriptors;

import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.UnableToReceiveException;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.EventReceiver;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.rmi.EventReceiverRMI;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * This class acts like an envelope from an EventReceiverRMI it decorate it
 * with the EventReceiver interface so the caller don't know about it's remote
 * features. Those gains of elegance costs an overhead on every operation.
 * 
 * 
 */
public class EventReceiverEnvelope implements EventReceiver, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The stub is a field of a Serializable class, so it is serialized with the envelope and must
	 * itself be serializable for the envelope to be sent.
	 */
	private EventReceiverRMI stub;

	/**
	 * Create an EventReceiverEnvelope with the given EventReceiverRMI.
	 * 
	 * @param stub
	 */
	public EventReceiverEnvelope(EventReceiverRMI stub) {
		this.stub = stub;
	}

	@Override
	public void receiveEvent(Event evt) throws UnableToReceiveException {
		try {
			stub.receiveEvent(evt);
		} catch (ConnectorException | RemoteException e) {
			throw new UnableToReceiveException(e.getMessage(), e);
		}
	}

}
