/*
 * Declares the remote contract for the event dispatcher: a caller registers an EventReceiver with
 * regReceiver and gets back a UUID, passes that UUID to regEvent and unregEvent to add or drop one
 * event type or an EnumSet of them, ends with unregReceiver, and publishes with sendEvent. Each
 * method declares RemoteException, as Java RMI requires for methods of a Remote interface.
 */
package com.calretro.pacs.services.eventdispatcher.client.interfaces.rmi;

import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.IdNotRegistered;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.NullParameterException;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.EventReceiver;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.EnumSet;
import java.util.UUID;

public interface EventDispatcherFacadeRMI extends Remote
{
    /**
     * Binding name that EventDispatcherFacadeRMIClient hands to its base class together with the
     * registry host and port.
     */
    String RegistryName = "EventDispatcherFacade";
    
    public void regEvent(EnumSet eventTypes, UUID regClientID ) throws ConnectorException, IdNotRegistered,
            NullParameterException, RemoteException;
	
	public void regEvent(EventType eventType, UUID regClientID ) throws ConnectorException, IdNotRegistered,
            NullParameterException, RemoteException;
	
	public void unregReceiver(UUID regClientID ) throws ConnectorException, NullParameterException, RemoteException;
	
	public UUID regReceiver(EventReceiver eventRcv) throws ConnectorException, NullParameterException, RemoteException;
	
	public void unregEvent(EnumSet eventTypes, UUID regClientID ) throws ConnectorException, NullParameterException, RemoteException;
	
	public void unregEvent(EventType eventType, UUID regClientID ) throws ConnectorException, NullParameterException, RemoteException;

	public void sendEvent(Event e) throws ConnectorException, RemoteException;
}
