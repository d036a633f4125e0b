/*
 * Declares the remote counterpart of EventDispatcherFacade for Java RMI. It has the same seven
 * operations, each also throwing RemoteException as Remote interfaces require, and arguments and
 * results travel by RMI serialization. RegistryName is the name EventDispatcherFacadeRMIClient
 * passes to its base class to find the remote object in an RMI registry.
 */
package com.calretro.pacs.services.eventdispatcher.client.interfaces.rmi;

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

public interface EventDispatcherFacadeRMI extends Remote {
	public static final String RegistryName = "EventDispatcherFacade";
	
	/**
	 * The handler crosses the wire here, so EventDispatcherFacadeRMIClientEnv passes a
	 * serializable EventHandlerEnvelope holding a callback stub instead of the caller's handler.
	 */
	public UUID regHandler(EventHandler<?> recv) throws ConnectorException, NullParameterException, RemoteException;
	public void regEvent(EventType type, UUID id) throws ConnectorException, IdNotRegistered, NullParameterException, RemoteException;
	public void regEvent(EnumSet<EventType> types, UUID id) throws ConnectorException, IdNotRegistered, NullParameterException, RemoteException;
	public void unregHandler(UUID id) throws ConnectorException, NullParameterException, RemoteException;
	public void unregEvent(EventType type, UUID id) throws ConnectorException, NullParameterException, RemoteException; 
	public void unregEvent(EnumSet<EventType> types, UUID id) throws ConnectorException, NullParameterException, RemoteException; 
	public void sendEvent(Event ev) throws ConnectorException, RemoteException;

}
