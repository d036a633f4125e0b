/*
 * Exposes a local EventDispatcherFacade to remote callers by passing each method's arguments to it
 * unchanged and returning its result. One facade, set in the constructor, serves every call, so
 * handlers registered through regHandler and events sent through sendEvent all reach the same
 * dispatcher.
 */
package com.calretro.pacs.common.interfaces.rmi;

import com.calretro.pacs.common.interfaces.EventDispatcherFacade;
import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventHandler;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.IdNotRegistered;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.NullParameterException;

import java.util.EnumSet;
import java.util.UUID;

/**
 * Server-side adapter that exposes a local EventDispatcherFacade over RMI by delegating each call
 * unchanged; exceptions from the facade travel back to the remote caller as they are.
 */
public class EventDispatcherFacadeRMIServer implements EventDispatcherFacadeRMI
{
    /**
     * Every method dereferences this field, so a null facade surfaces as a NullPointerException
     * only on the first remote call.
     */
    private EventDispatcherFacade facade;

    public EventDispatcherFacadeRMIServer(EventDispatcherFacade facadeImpl)
    {
        facade = facadeImpl;
    }

    @Override
    public UUID regHandler(EventHandler<?> eventHandler) throws ConnectorException, NullParameterException
    {
        // The UUID comes from the facade; the remote caller must keep it, since regEvent,
        // unregEvent and unregHandler identify the handler only by it.
        return facade.regHandler(eventHandler);
    }

    @Override
    public void regEvent(EventType type, UUID messageHandlerID) throws ConnectorException, IdNotRegistered, NullParameterException
    {
        facade.regEvent(type, messageHandlerID);
    }

    @Override
    public void regEvent(EnumSet<EventType> types, UUID messageHandlerID) throws ConnectorException, IdNotRegistered, NullParameterException
    {
        // Registers a whole set of event types in one remote round trip instead of one call per
        // type.
        facade.regEvent(types, messageHandlerID);
    }

    @Override
    public void unregHandler(UUID messageHandlerID) throws ConnectorException, NullParameterException
    {
        facade.unregHandler(messageHandlerID);
    }

    @Override
    public void unregEvent(EventType type, UUID messageHandlerID) throws ConnectorException, NullParameterException
    {
        facade.unregEvent(type, messageHandlerID);
    }

    @Override
    public void unregEvent(EnumSet<EventType> types, UUID messageHandlerID) throws ConnectorException, NullParameterException
    {
        facade.unregEvent(types, messageHandlerID);
    }

    @Override
    public void sendEvent(Event event) throws ConnectorException
    {
        facade.sendEvent(event);
    }
}
