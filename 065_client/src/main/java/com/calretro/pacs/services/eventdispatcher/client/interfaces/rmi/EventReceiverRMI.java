/*
 * Remote callback contract through which a dispatcher delivers one Event to a registered client;
 * RMI requires the RemoteException declaration.
 */
package com.calretro.pacs.services.eventdispatcher.client.interfaces.rmi;

import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.UnableToReceiveException;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface EventReceiverRMI extends Remote
{
    public void receiveEvent( Event e ) throws UnableToReceiveException, ConnectorException, RemoteException;
}
