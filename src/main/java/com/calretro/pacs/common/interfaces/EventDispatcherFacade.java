package com.calretro.pacs.common.interfaces;

import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventHandler;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.IdNotRegistered;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.NullParameterException;

import java.util.EnumSet;
import java.util.UUID;

public interface EventDispatcherFacade {

	EventDispatcherCaller Caller = new EventDispatcherCaller();

	/////////////////////////////////////////////////////////////////////
	// registration/deregistration
	
	/**
	 * This method registers an event handler, which could register to events later on.
	 * @param eventHandler
	 * @return
	 * @throws ConnectorException 
	 * @throws NullParameterException 
	 */
	public UUID regHandler(EventHandler<?> eventHandler) throws ConnectorException, NullParameterException;
	
	/**
	 * This method registers a messagehandler to an event (the same event could be registered to more than one).
	 * @param type - the EventType to subscribe to
	 * @param messageHandlerID
	 * @throws ConnectorException 
	 * @throws IdNotRegistered
	 */
	public void regEvent(EventType type, UUID messageHandlerID) throws ConnectorException, IdNotRegistered, NullParameterException;
 	
	/**
	 * This method registers a messagehandler to an event (the same event could be registered to more than one).
	 * @param types - the EventType set to subscribe to
	 * @param messageHandlerID
	 * @throws ConnectorException 
	 * @throws IdNotRegistered
	 */
	public void regEvent(EnumSet<EventType> types, UUID messageHandlerID) throws ConnectorException, IdNotRegistered, NullParameterException;
	
	public void unregHandler(UUID messageHandlerID) throws ConnectorException, NullParameterException;
	
	public void unregEvent(EventType type, UUID messageHandlerID) throws ConnectorException, NullParameterException;
	
	public void unregEvent(EnumSet<EventType> types, UUID messageHandlerID) throws ConnectorException, NullParameterException;

	/////////////////////////////////////////////////////////////////////
	// the core of the EventDispatcher

	/**
	 * Dispatches an event to registered handlers.
	 * @throws ConnectorException 
	 */
	public void sendEvent(Event event) throws ConnectorException;
	
}
