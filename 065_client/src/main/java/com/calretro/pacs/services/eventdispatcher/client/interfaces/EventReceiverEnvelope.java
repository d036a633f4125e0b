/*
 * Presents a remote EventReceiverRMI stub as a plain EventReceiver, forwarding each event to the
 * stub and turning connector or RMI failures into UnableToReceiveException.
 */
package com.calretro.pacs.services.eventdispatcher.client.interfaces;

import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.UnableToReceiveException;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.rmi.EventReceiverRMI;

import java.io.Serializable;
import java.rmi.RemoteException;

public class EventReceiverEnvelope implements EventReceiver, Serializable
{
    private static final long serialVersionUID = 1L;
    
    private EventReceiverRMI stub;
    
    public EventReceiverEnvelope(EventReceiverRMI stub)
    {
        this.stub = stub;
    }
    
    @SuppressWarnings("rawtypes")
    @Override
    public void receiveEvent(Event event) throws UnableToReceiveException
    {
        try
        {
            stub.receiveEvent(event);
        }
        catch(ConnectorException | RemoteException e)
        {
            // Both failure types collapse into the one checked exception EventReceiver allows; the
            // original message is reused and the exception is kept as its cause.
            throw new UnableToReceiveException(e.getMessage(), e);
        }
    }
}
