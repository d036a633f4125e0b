/*
 * Declares the remote callback through which an event reaches a handler over RMI; handleEvent must
 * declare RemoteException, as java.rmi.Remote methods require.
 */
package com.calretro.pacs.services.eventdispatcher.client.interfaces.rmi;

import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.UnableToReceiveException;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface EventHandlerRMI extends Remote {
	public void handleEvent(Event e) throws UnableToReceiveException, ConnectorException, RemoteException;
}
