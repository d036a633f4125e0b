/*
 * Makes event sending asynchronous for the RMI dispatcher client: sendEvent only queues the event,
 * and one daemon thread started by the constructor forwards queued events in order to the
 * inherited sendEvent. The queue's monitor guards the list and carries the wait/notify handoff.
 * Registration exports the receiver over RMI so the remote side can call back into this process.
 */
package com.calretro.pacs.services.eventdispatcher.client.interfaces.rmi;

import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventReceiverEnvelope;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.NullParameterException;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.EventReceiver;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class EventDispatcherFacadeRMIClientEnv extends EventDispatcherFacadeRMIClient
{
    /**
     * FIFO queue of pending events; every access is synchronized on this list.
     */
    private List<Event> events = new LinkedList<Event>();

    public EventDispatcherFacadeRMIClientEnv(String host, int port)
    {
        super(host, port);

        // Background daemon that delivers queued events one by one
        Thread thread = new Thread()
        {
            public void run()
            {
                while (true)
                {
                    synchronized (events)
                    {
                        // Delivery runs with the lock held, so sendEvent callers wait until all
                        // attempts for the current event finish.
                        if (events.size() != 0)
                        {
                            // Taking from the head keeps queue order; a queued null is dropped
                            // here.
                            Event event = events.remove(0);
                            if (event != null)
                                callSendEvent(event);
                        }
                        else
                        {
                            try
                            {
                                // Releases the lock until sendEvent notifies; the loop rechecks
                                // the size afterwards.
                                events.wait();
                            }
                            catch (InterruptedException e)
                            {
                            }
                        }
                    }
                }
            }
        };
        // Daemon status keeps this endless loop from holding the JVM open.
        thread.setDaemon(true);
        thread.start();
    }

    public UUID regReceiver(EventReceiver recv) throws ConnectorException, NullParameterException
    {
        EventReceiverRMIServer eventReceiverImpl = new EventReceiverRMIServer(recv);

        EventReceiverRMI stub = null;
        try
        {
            // Port 0 lets RMI choose a free port; the stub is what the remote dispatcher calls.
            stub = (EventReceiverRMI) UnicastRemoteObject.exportObject(eventReceiverImpl, 0);
        }
        catch (RemoteException e)
        {
            throw new ConnectorException("RMI call (EventDispatcherFacadeRMI.regReceiver()) failed on creating EventReceiverRMI (UnicastRemoteObject.exportObject)", e);
        }

        EventReceiver recvEnvelope = new EventReceiverEnvelope(stub);

        // The dispatcher gets the envelope around the stub, and its UUID is returned unchanged.
        return super.regReceiver(recvEnvelope);
    }

    public void sendEvent(Event event)
    {
        synchronized (events)
        {
            events.add(event);
            events.notify();
        }
    }

    private void callSendEvent(Event event)
    {
        if (event != null)
        {
            // Up to five attempts, and setting i to 5 after a success ends the loop; after five
            // failures (printed as 0. to 4.) the event is dropped.
            for (int i = 0; i < 5; i++)
            {
                try
                {
                    super.sendEvent(event);
                    i = 5;
                }
                catch (ConnectorException e)
                {
                    System.out.println(i + ". try failed: " + e.getMessage());
                }
            }
        }
    }
}
