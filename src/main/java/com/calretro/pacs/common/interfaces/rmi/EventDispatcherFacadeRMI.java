package com.calretro.pacs.common.interfaces.rmi;

import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventHandler;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.IdNotRegistered;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.NullParameterException;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.EnumSet;
import java.util.UUID;

/**
 * Remote view of the event dispatcher facade; every method declares RemoteException, as RMI
 * requires for methods of a Remote interface.
 */
public interface EventDispatcherFacadeRMI extends Remote
{
    /**
     * Name under which the server stub is bound in the RMI registry (see EventDispatcherExporter).
     */
    String RegistryName = "EventDispatcherFacade";

    /**
     * The handler crosses the wire, so it must be serializable or hold an exported remote object
     * (EventHandlerEnvelope) for the events to reach the caller.
     */
    UUID regHandler(EventHandler<?> eventHandler) throws ConnectorException, NullParameterException, RemoteException;

    void regEvent(EventType type, UUID messageHandlerID) throws ConnectorException, IdNotRegistered, NullParameterException, RemoteException;

    void regEvent(EnumSet<EventType> types, UUID messageHandlerID) throws ConnectorException, IdNotRegistered, NullParameterException, RemoteException;

    void unregHandler(UUID messageHandlerID) throws ConnectorException, NullParameterException, RemoteException;

    void unregEvent(EventType type, UUID messageHandlerID) throws ConnectorException, NullParameterException, RemoteException;

    void unregEvent(EnumSet<EventType> types, UUID messageHandlerID) throws ConnectorException, NullParameterException, RemoteException;

    void sendEvent(Event event) throws ConnectorException, RemoteException;
}
