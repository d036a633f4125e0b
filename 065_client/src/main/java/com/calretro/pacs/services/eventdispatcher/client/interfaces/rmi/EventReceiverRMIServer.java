/*
 * Adapts a local EventReceiver to EventReceiverRMI so it can be exported; receiveEvent forwards
 * each Event unchanged and lets the receiver's exceptions propagate back to the remote caller.
 */
package com.calretro.pacs.services.eventdispatcher.client.interfaces.rmi;

import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.UnableToReceiveException;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.EventReceiver;

import java.rmi.RemoteException;

public class EventReceiverRMIServer implements EventReceiverRMI
{

    /**
     * Receiver supplied by EventDispatcherFacadeRMIClientEnv.regReceiver before export.
     */
    private EventReceiver receiver;
    
    public EventReceiverRMIServer( EventReceiver receiverImpl )
    {
        receiver = receiverImpl;
    }
    
    @Override
    public void receiveEvent( Event e ) throws UnableToReceiveException, ConnectorException, RemoteException
    {
        receiver.receiveEvent( e );
    }

}
