/*
 * Client-side proxy that implements EventDispatcherFacade by forwarding each call to an
 * EventDispatcherFacadeRMI stub obtained from RMIClientBase. Every method follows the same
 * pattern: call through getStub(); on RemoteException call invalidateStub() and repeat the call
 * once; if the second attempt also fails, invalidate again and throw a ConnectorException naming
 * the method, host, port and registry name. Exceptions other than RemoteException, such as
 * IdNotRegistered or NullParameterException, are not caught here and propagate to the caller,
 * while RemoteException never leaves the public methods.
 */
package com.calretro.pacs.services.eventdispatcher.client.interfaces.rmi;

import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.connector.RMIClientBase;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.IdNotRegistered;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.NullParameterException;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.EventDispatcherFacade;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.EventReceiver;

import java.rmi.RemoteException;
import java.util.EnumSet;
import java.util.UUID;

public class EventDispatcherFacadeRMIClient extends RMIClientBase<EventDispatcherFacadeRMI> implements EventDispatcherFacade
{
    /**
     * Host and port locate the RMI registry; the lookup name is always
     * EventDispatcherFacadeRMI.RegistryName.
     */
    public EventDispatcherFacadeRMIClient( String host, int port )
    {
        super( host, port, EventDispatcherFacadeRMI.RegistryName );
    }

    @Override
    public void regEvent( EnumSet eventTypes, UUID regClientID ) throws ConnectorException, IdNotRegistered,
            NullParameterException
    {
        // At most two remote attempts are made per call: this one and one more after
        // invalidateStub().
        try
        {
            getStub().regEvent( eventTypes, regClientID );
        }
        catch ( RemoteException e )
        {
            // The stub is invalidated before the retry, so the second attempt takes its stub from
            // getStub() only after the failure has been reported to the base class.
            invalidateStub();
            try
            {
                getStub().regEvent( eventTypes, regClientID );
            }
            catch ( RemoteException e1 )
            {
                // The stub is invalidated after the second failure as well; only the second
                // RemoteException, e1, is kept as the cause, and e from the first attempt is
                // dropped.
                invalidateStub();
                throw new ConnectorException( "RMI call (EventDispatcherFacadeRMI.regEvent()) failed on remote object "
                        + "which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName
                        + ")", e1 );
            }
        }
    }
    
    /**
     * Single-type overload of regEvent, with the same one-retry handling as the EnumSet overload.
     */
    @Override
    public void regEvent( EventType eventType, UUID regClientID ) throws ConnectorException, IdNotRegistered,
            NullParameterException
    {
        try
        {
            getStub().regEvent( eventType, regClientID );
        }
        catch ( RemoteException e )
        {
            invalidateStub();
            try
            {
                getStub().regEvent( eventType, regClientID );
            }
            catch ( RemoteException e1 )
            {
                invalidateStub();
                throw new ConnectorException( "RMI call (EventDispatcherFacadeRMI.regEvent()) failed on remote object "
                        + "which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName
                        + ")", e1 );
            }
        }
    }
    
    /**
     * Forwards unregReceiver for the given ID, retrying once before wrapping the failure in
     * ConnectorException.
     */
    @Override
    public void unregReceiver( UUID regClientID ) throws ConnectorException, NullParameterException
    {
        try
        {
            getStub().unregReceiver( regClientID );
        }
        catch ( RemoteException e )
        {
            invalidateStub();
            try
            {
                getStub().unregReceiver( regClientID );
            }
            catch ( RemoteException e1 )
            {
                invalidateStub();
                throw new ConnectorException( "RMI call (EventDispatcherFacadeRMI.unregReceiver()) failed on remote"
                        + " object which is located in RMI registry (" + host + ":" + port + ") under name ("
                        + registryName + ")", e1 );
            }
        }
    }
    
    /**
     * Returns the UUID from whichever of the two attempts succeeds first; eventRcv is passed
     * exactly as given, so any wrapping needed for remote callbacks is done by callers or
     * subclasses such as EventDispatcherFacadeRMIClientEnv.
     */
    @Override
    public UUID regReceiver( EventReceiver eventRcv ) throws ConnectorException, NullParameterException
    {
        try
        {
            return getStub().regReceiver( eventRcv );
        }
        catch ( RemoteException e )
        {
            invalidateStub();
            try
            {
                return getStub().regReceiver( eventRcv );
            }
            catch ( RemoteException e1 )
            {
                invalidateStub();
                throw new ConnectorException( "RMI call (EventDispatcherFacadeRMI.regReceiver()) failed on remote"
                        + " object which is located in RMI registry (" + host + ":" + port + ") under name ("
                        + registryName + ")", e1 );
            }
        }
    }
    
    /**
     * Forwards the EnumSet form of unregEvent with the same single retry.
     */
    @Override
    public void unregEvent( EnumSet eventTypes, UUID regClientID ) throws ConnectorException, NullParameterException
    {
        try
        {
            getStub().unregEvent( eventTypes, regClientID );
        }
        catch ( RemoteException e )
        {
            invalidateStub();
            try
            {
                getStub().unregEvent( eventTypes, regClientID );
            }
            catch ( RemoteException e1 )
            {
                invalidateStub();
                throw new ConnectorException( "RMI call (EventDispatcherFacadeRMI.unregEvent()) failed on remote "
                        + "object which is located in RMI registry (" + host + ":" + port + ") under name ("
                        + registryName + ")", e1 );
            }
        }
    }
    
    /**
     * Forwards the single EventType form of unregEvent with the same single retry.
     */
    @Override
    public void unregEvent( EventType eventType, UUID regClientID ) throws ConnectorException, NullParameterException
    {
        try
        {
            getStub().unregEvent( eventType, regClientID );
        }
        catch ( RemoteException e )
        {
            invalidateStub();
            try
            {
                getStub().unregEvent( eventType, regClientID );
            }
            catch ( RemoteException e1 )
            {
                invalidateStub();
                throw new ConnectorException( "RMI call (EventDispatcherFacadeRMI.unregEvent()) failed on remote "
                        + "object which is located in RMI registry (" + host + ":" + port + ") under name ("
                        + registryName + ")", e1 );
            }
        }
    }
    
    /**
     * The parameter already uses the name e, so here e1 is the first RemoteException and e2 the
     * second, which becomes the cause of the ConnectorException.
     */
    @Override
    public void sendEvent( Event e ) throws ConnectorException
    {
        try
        {
            getStub().sendEvent( e );
        }
        catch ( RemoteException e1 )
        {
            invalidateStub();
            try
            {
                getStub().sendEvent( e );
            }
            catch ( RemoteException e2 )
            {
                invalidateStub();
                throw new ConnectorException( "RMI call (EventDispatcherFacadeRMI.sendEvent()) failed on remote "
                        + "object which is located in RMI registry (" + host + ":" + port + ") under name ("
                        + registryName + ")", e2 );
            }
        }
    }
}
