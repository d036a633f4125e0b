/*
 * Exposes an EventDispatcherFacade over Java RMI by implementing EventDispatcherFacadeRMI and
 * passing every call unchanged to the facade given at construction. Each method forwards its
 * arguments, returns the facade's result where there is one, and lets the facade's exceptions
 * propagate to the remote caller. regHandler yields a UUID, and the other methods take a handler's
 * UUID as handlerId.
 */
package com.calretro.pacs.services.eventdispatcher.client.interfaces.rmi;

import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventHandler;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.IdNotRegistered;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.NullParameterException;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.EventDispatcherFacade;

import java.rmi.RemoteException;
import java.util.EnumSet;
import java.util.UUID;

public class EventDispatcherFacadeRMIServer implements EventDispatcherFacadeRMI {

	/**
	 * Set only in the constructor, and all seven remote methods go through it.
	 */
	private EventDispatcherFacade facade;
	
	/**
	 * The facade is not checked for null here, so a null argument would only surface as a
	 * NullPointerException on the first remote call.
	 */
	public EventDispatcherFacadeRMIServer(EventDispatcherFacade facade) {
		this.facade = facade;
	}

	/**
	 * The set and single-type overloads map to the matching facade overloads, so any handling of
	 * several types at once is left to the facade.
	 */
	@Override
	public void regEvent(EnumSet<EventType> eventTypes, UUID handlerId)
			throws ConnectorException, IdNotRegistered, NullParameterException,
			RemoteException {
		facade.regEvent(eventTypes, handlerId);
	}

	@Override
	public void regEvent(EventType eventType, UUID handlerId)
			throws ConnectorException, IdNotRegistered, NullParameterException,
			RemoteException {
		facade.regEvent(eventType, handlerId);
	}

	@Override
	public void unregHandler(UUID handlerId) throws ConnectorException,
			NullParameterException, RemoteException {
		facade.unregHandler(handlerId);
	}

	/**
	 * Returns whatever UUID the facade assigns, with no caching or checks in this class.
	 */
	@Override
	public UUID regHandler(EventHandler<?> handler) throws ConnectorException,
			NullParameterException, RemoteException {
		return facade.regHandler(handler);
	}

	@Override
	public void unregEvent(EnumSet<EventType> eventTypes, UUID handlerId)
			throws ConnectorException, NullParameterException,
			RemoteException {
		facade.unregEvent(eventTypes, handlerId);	
	}

	@Override
	public void unregEvent(EventType eventType, UUID handlerId)
			throws ConnectorException, NullParameterException,
			RemoteException {
		facade.unregEvent(eventType, handlerId);
	}

	@Override
	public void sendEvent(Event event) throws ConnectorException,
			RemoteException {
		facade.sendEvent(event);
		
	}

}
