/*
 * Defines the client-side event dispatcher operations: register a handler to get a UUID, subscribe
 * that UUID to one event type or a set of them, unsubscribe, drop the handler, and send an event.
 * regHandler comes first, since the UUID it returns is what the regEvent and unreg calls take, and
 * regEvent declares IdNotRegistered for an id it does not know. The debug wrapper and the RMI
 * clients implement it.
 */
package com.calretro.pacs.services.eventdispatcher.client.interfaces;

import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventHandler;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.IdNotRegistered;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.NullParameterException;

import java.util.EnumSet;
import java.util.UUID;

public interface EventDispatcherFacade {
	public static final EventDispatcherCaller Caller = new EventDispatcherCaller();
	public UUID regHandler(EventHandler<?> recv) throws ConnectorException, NullParameterException;
	public void regEvent(EventType type, UUID id) throws ConnectorException, IdNotRegistered, NullParameterException;
	public void regEvent(EnumSet<EventType> types, UUID id) throws ConnectorException, IdNotRegistered, NullParameterException;
	public void unregHandler(UUID id) throws ConnectorException, NullParameterException;
	public void unregEvent(EventType type, UUID id) throws ConnectorException, NullParameterException;
	public void unregEvent(EnumSet<EventType> types, UUID id) throws ConnectorException, NullParameterException;
	public void sendEvent(Event ev) throws ConnectorException;
}
