/*
 * Server-side adapter that lets a local EventDispatcherFacade be exported under the
 * EventDispatcherFacadeRMI contract. Every method forwards its arguments unchanged to the wrapped
 * facade and returns its result, so exceptions the facade throws, including ConnectorException,
 * IdNotRegistered and NullParameterException, go back to the remote caller; the class adds no
 * checks, state or retries of its own.
 */
package com.calretro.pacs.services.eventdispatcher.client.interfaces.rmi;

import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.IdNotRegistered;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.NullParameterException;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.EventDispatcherFacade;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.EventReceiver;

import java.rmi.RemoteException;
import java.util.EnumSet;
import java.util.UUID;

public class EventDispatcherFacadeRMIServer implements EventDispatcherFacadeRMI
{

    /**
     * Set once in the constructor; a null facade is not checked and would surface as a
     * NullPointerException on the first call.
     */
    private EventDispatcherFacade facade;

    public EventDispatcherFacadeRMIServer( EventDispatcherFacade facadeImpl )
    {
        facade = facadeImpl;
    }

    @Override
    public void regEvent( EnumSet eventTypes, UUID regClientID ) throws ConnectorException, IdNotRegistered,
            NullParameterException, RemoteException
    {
        facade.regEvent( eventTypes, regClientID );
    }

    @Override
    public void regEvent( EventType eventType, UUID regClientID ) throws ConnectorException, IdNotRegistered,
            NullParameterException, RemoteException
    {
        facade.regEvent( eventType, regClientID );
    }

    @Override
    public void unregReceiver( UUID regClientID ) throws ConnectorException, NullParameterException, RemoteException
    {
        facade.unregReceiver( regClientID );
    }

    @Override
    public UUID regReceiver( EventReceiver eventRcv ) throws ConnectorException, NullParameterException,
            RemoteException
    {
        // The UUID comes straight from the wrapped facade; the receiver is whatever the remote
        // client sent, for example an envelope around an exported EventReceiverRMI stub.
        return facade.regReceiver( eventRcv );
    }

    @Override
    public void unregEvent( EnumSet eventTypes, UUID regClientID ) throws ConnectorException, NullParameterException,
            RemoteException
    {
        facade.unregEvent( eventTypes, regClientID );
    }

    @Override
    public void unregEvent( EventType eventType, UUID regClientID ) throws ConnectorException, NullParameterException,
            RemoteException
    {
        facade.unregEvent( eventType, regClientID );
    }

    @Override
    public void sendEvent( Event e ) throws ConnectorException, RemoteException
    {
        facade.sendEvent( e );
    }

}
