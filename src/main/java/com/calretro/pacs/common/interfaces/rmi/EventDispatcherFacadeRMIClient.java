/*
 * Implements EventDispatcherFacade by sending each method through the remote stub held by
 * RMIClientBase. Every public method wraps its remote call in a lambda and passes it to call,
 * either directly or through callNoId; void operations return null so one generic helper serves
 * them all. The facade's signatures are narrower than the RMI ones, so any exception the facade
 * does not declare is wrapped in a ConnectorException.
 */
package com.calretro.pacs.common.interfaces.rmi;

import com.calretro.pacs.common.interfaces.EventDispatcherFacade;
import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.connector.RMIClientBase;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventHandler;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.IdNotRegistered;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.NullParameterException;

import java.rmi.RemoteException;
import java.util.EnumSet;
import java.util.UUID;

/**
 * Client side of EventDispatcherFacadeRMI. Each call is tried at most twice: after a
 * RemoteException the cached stub is dropped and a fresh lookup retries once; a second failure
 * drops the stub again and throws a ConnectorException naming host, port and registry name.
 */
public class EventDispatcherFacadeRMIClient extends RMIClientBase<EventDispatcherFacadeRMI> implements EventDispatcherFacade
{
    /** One remote call, as the retry runs it. */
    private interface Call<R>
    {
        /**
         * Declares every checked exception a remote method here can throw, so one lambda type
         * covers all seven calls.
         */
        R run(EventDispatcherFacadeRMI stub) throws RemoteException, ConnectorException, IdNotRegistered, NullParameterException;
    }

    public EventDispatcherFacadeRMIClient(String host, int port)
    {
        // The registry name is fixed to the one the server side binds under.
        super(host, port, EventDispatcherFacadeRMI.RegistryName);
    }

    private <R> R call(String method, Call<R> call) throws ConnectorException, IdNotRegistered, NullParameterException
    {
        try
        {
            // Only a RemoteException leads to a retry; ConnectorException, IdNotRegistered and
            // NullParameterException go straight to the caller.
            return call.run(getStub());
        }
        catch (RemoteException e)
        {
            // Dropping the stub first means the retry's getStub does not reuse the stub that just
            // failed.
            invalidateStub();
            try
            {
                return call.run(getStub());
            }
            catch (RemoteException e1)
            {
                // Dropped again so the next public call starts with a fresh lookup; the second
                // exception becomes the cause.
                invalidateStub();
                throw new ConnectorException("RMI call (EventDispatcherFacadeRMI." + method + "()) failed on remote object which is located in RMI registry (" +
                        host + ":" + port + ") under name (" + registryName + ")", e1);
            }
        }
    }

    /** For the calls that cannot meet IdNotRegistered. */
    private <R> R callNoId(String method, Call<R> call) throws ConnectorException, NullParameterException
    {
        try
        {
            return call(method, call);
        }
        catch (IdNotRegistered e)
        {
            // The facade signatures of these methods do not declare IdNotRegistered, so if it
            // arrives it is wrapped rather than passed on.
            throw new ConnectorException("RMI call (EventDispatcherFacadeRMI." + method + "()) failed", e);
        }
    }

    @Override
    public UUID regHandler(EventHandler<?> eventHandler) throws ConnectorException, NullParameterException
    {
        // Returns the UUID the remote side assigned; the later regEvent and unreg calls take that
        // id.
        return callNoId("regHandler", stub -> stub.regHandler(eventHandler));
    }

    @Override
    public void regEvent(EventType type, UUID messageHandlerID) throws ConnectorException, IdNotRegistered, NullParameterException
    {
        // regEvent keeps IdNotRegistered in its signature, so it uses call directly and lets that
        // exception reach the caller.
        call("regEvent", stub -> { stub.regEvent(type, messageHandlerID); return null; });
    }

    @Override
    public void regEvent(EnumSet<EventType> types, UUID messageHandlerID) throws ConnectorException, IdNotRegistered, NullParameterException
    {
        call("regEvent", stub -> { stub.regEvent(types, messageHandlerID); return null; });
    }

    @Override
    public void unregHandler(UUID messageHandlerID) throws ConnectorException, NullParameterException
    {
        callNoId("unregHandler", stub -> { stub.unregHandler(messageHandlerID); return null; });
    }

    @Override
    public void unregEvent(EventType type, UUID messageHandlerID) throws ConnectorException, NullParameterException
    {
        callNoId("unregEvent", stub -> { stub.unregEvent(type, messageHandlerID); return null; });
    }

    @Override
    public void unregEvent(EnumSet<EventType> types, UUID messageHandlerID) throws ConnectorException, NullParameterException
    {
        callNoId("unregEvent", stub -> { stub.unregEvent(types, messageHandlerID); return null; });
    }

    @Override
    public void sendEvent(Event event) throws ConnectorException
    {
        try
        {
            // The facade's sendEvent declares only ConnectorException, so a NullParameterException
            // is wrapped as well.
            callNoId("sendEvent", stub -> { stub.sendEvent(event); return null; });
        }
        catch (NullParameterException e)
        {
            throw new ConnectorException("RMI call (EventDispatcherFacadeRMI.sendEvent()) failed", e);
        }
    }
}
