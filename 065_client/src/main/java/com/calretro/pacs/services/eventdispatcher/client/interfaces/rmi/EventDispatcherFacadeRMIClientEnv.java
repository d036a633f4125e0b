/*
 * Extends the RMI client so events are sent asynchronously and receivers can be called back over
 * RMI. sendEvent only appends to a shared list and notifies; a daemon thread started in the
 * constructor takes events in FIFO order and hands each to callSendEvent, which makes up to five
 * attempts through the inherited sendEvent. regReceiver exports the local receiver as an RMI
 * object and registers an envelope around its stub instead of the receiver itself.
 */
package com.calretro.pacs.services.eventdispatcher.client.interfaces.rmi;

import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.NullParameterException;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.EventReceiver;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.EventReceiverEnvelope;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class EventDispatcherFacadeRMIClientEnv extends EventDispatcherFacadeRMIClient
{
    /**
     * Queue shared by callers of sendEvent and the sender thread; every access synchronizes on
     * this list, which also serves as the monitor for wait and notify.
     */
    private List<Event> events = new LinkedList<Event>();
    
    public EventDispatcherFacadeRMIClientEnv( String host, int port )
    {
        super( host, port );
        
        // background thread delivering queued events to the remote dispatcher
        Thread sendThread = new Thread()
        {
            
            @Override
            public void run()
            {
                Event evnt;
                do
                {
                    // The loop re-checks size() after every wake-up, so a spurious wake-up or an
                    // interrupt just leads back to wait().
                    synchronized ( events )
                    {
                        if ( events.size() != 0 )
                        {
                            evnt = events.remove( 0 );
                            if ( evnt != null )
                            {
                                callSendEvent( evnt );
                                evnt = null;
                            }
                        }
                        else
                        {
                            try
                            {
                                // wait() releases the lock on events, letting sendEvent add an
                                // element and call notify().
                                events.wait();
                            }
                            catch ( InterruptedException e )
                            {
                            }
                        }
                    }
                }
                while ( true );
            }
        };
        // Daemon thread, so this endless loop does not keep the JVM alive; events still queued
        // when the JVM exits are not sent.
        sendThread.setDaemon( true );
        sendThread.start();
    }
    
    @Override
    public UUID regReceiver( EventReceiver eventRcv ) throws ConnectorException, NullParameterException
    {
        EventReceiverRMI eventRcvRMI;
        EventReceiver eventRcvEnvelope;
        EventReceiverRMIServer eventReceiverImpl;
        
        eventReceiverImpl = new EventReceiverRMIServer( eventRcv );
        try
        {
            // Port 0 lets RMI choose an anonymous port; the returned stub is what the remote
            // dispatcher will call back.
            eventRcvRMI = (EventReceiverRMI) UnicastRemoteObject.exportObject( eventReceiverImpl, 0 );
        }
        catch ( RemoteException e )
        {
            throw new ConnectorException( "RMI call (EventDispatcherFacadeRMI.regReceiver()) failed on creating"
                    + " EventReceiverRMI (UnicastRemoteObject.exportObject)", e );
        }
        eventRcvEnvelope = new EventReceiverEnvelope( eventRcvRMI );
        
        // The parent method forwards the envelope with its single retry and returns the
        // dispatcher's UUID.
        return super.regReceiver( eventRcvEnvelope );
    }
    
    @Override
    public void sendEvent( Event e )
    {
        synchronized ( events )
        {
            events.add( e );
            events.notify();
        }
    }
    
    private void callSendEvent( Event e )
    {
        int i;
        int tries = 5;
        
        if ( e != null )
        {
            for ( i = 0; i < tries; i++ )
            {
                try
                {
                    super.sendEvent( e );
                    // sent successfully, stop retrying
                    i = tries;
                }
                catch ( ConnectorException e1 )
                {
                    // Failures are only printed, counting from 0; after the fifth failure the
                    // event is not requeued.
                    System.out.println( i + ". try failed: " + e1.getMessage() );
                }
            }
        }
    }
}
