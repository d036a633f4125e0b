/*
 * Wraps another EventDispatcherFacade and records every call made through it. Each method builds a
 * logger with DebugLogger.Get, names the facade method, adds the arguments and calls call(), then
 * forwards to the wrapped facade inside try-with-resources, so the logger is closed after the
 * forwarded call returns or throws. Any Throwable from the wrapped facade is given to the logger
 * and then rethrown unchanged, so callers see the same results and exceptions as without the
 * wrapper.
 */
package com.calretro.pacs.services.eventdispatcher.client.interfaces.debug;

import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.connector.DebugLogger;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.IdNotRegistered;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.NullParameterException;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.EventDispatcherFacade;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.EventReceiver;

import java.util.EnumSet;
import java.util.UUID;

public class EventDispatcherFacadeDebug implements EventDispatcherFacade
{
    /**
     * Target of every forwarded call; it is not checked for null, so a null facade surfaces as a
     * NullPointerException that is logged and rethrown on the first call.
     */
    private EventDispatcherFacade facade;
    
    public EventDispatcherFacadeDebug(EventDispatcherFacade facade)
    {
        this.facade = facade;
    }
    
    /**
     * The raw EnumSet parameter still overrides regEvent(EnumSet<EventType>, UUID) because both
     * erase to the same signature; the annotation only silences the raw-type warning.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void regEvent(EnumSet eventTypes, UUID receiverId)
            throws ConnectorException, IdNotRegistered, NullParameterException
    {
        // Both regEvent overloads log the same method name, so only the logged parameters tell a
        // set registration from a single one.
        try(EventDispatcherFacadeDebugLogger logger = 
                DebugLogger
                    .Get(EventDispatcherFacadeDebugLogger.class)
                    .method("EventDispatcherFacade.regEvent")
                    .param(eventTypes)
                    .param(receiverId)
                    .call()) 
        {
            try
            {
                facade.regEvent(eventTypes, receiverId);
            }
            catch(Throwable t)
            {
                // The failure is logged while the logger is still open; the try-with-resources
                // close runs only after this catch block rethrows.
                logger.exception(t);
                // Rethrowing a caught Throwable compiles because precise rethrow limits t to
                // unchecked exceptions plus those facade.regEvent declares, all of which this
                // method declares too.
                throw t;
            }
        }
    }

    @Override
    public void regEvent(EventType eventType, UUID receiverId)
            throws ConnectorException, IdNotRegistered, NullParameterException
    {
        try(EventDispatcherFacadeDebugLogger logger = 
                DebugLogger
                    .Get(EventDispatcherFacadeDebugLogger.class)
                    .method("EventDispatcherFacade.regEvent")
                    .param(eventType)
                    .param(receiverId)
                    .call()) 
        {
            try
            {
                facade.regEvent(eventType, receiverId);
            }
            catch(Throwable t)
            {
                logger.exception(t);
                throw t;
            }
        }
    }

    @Override
    public void unregReceiver(UUID receiverId) throws ConnectorException, NullParameterException
    {
        try(EventDispatcherFacadeDebugLogger logger = 
                DebugLogger
                    .Get(EventDispatcherFacadeDebugLogger.class)
                    .method("EventDispatcherFacade.unregReceiver")
                    .param(receiverId)
                    .call()) 
        {
            try
            {
                facade.unregReceiver(receiverId);
            }
            catch(Throwable t)
            {
                logger.exception(t);
                throw t;
            }
        }
    }

    @Override
    public UUID regReceiver(EventReceiver receiver) throws ConnectorException, NullParameterException
    {
        try(EventDispatcherFacadeDebugLogger logger = 
                DebugLogger
                    .Get(EventDispatcherFacadeDebugLogger.class)
                    .method("EventDispatcherFacade.regReceiver")
                    .param(receiver)
                    .call()) 
        {
            try
            {
                UUID ret = facade.regReceiver(receiver);
                // The returned UUID is added to the logger only on success, before the logger
                // closes; when the call throws, the exception is logged instead and no id is
                // recorded.
                logger.param(ret);
                return ret;
            }
            catch(Throwable t)
            {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Raw EnumSet as in the set regEvent; the set is forwarded unchanged, so an empty or null set
     * is handled however the wrapped facade handles it.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void unregEvent(EnumSet eventTypes, UUID id) throws ConnectorException, NullParameterException
    {
        try(EventDispatcherFacadeDebugLogger logger = 
                DebugLogger
                    .Get(EventDispatcherFacadeDebugLogger.class)
                    .method("EventDispatcherFacade.unregEvent")
                    .param(eventTypes)
                    .param(id)
                    .call()) 
        {
            try
            {
                facade.unregEvent(eventTypes, id);
            }
            catch(Throwable t)
            {
                logger.exception(t);
                throw t;
            }
        }
    }

    @Override
    public void unregEvent(EventType eventType, UUID id) throws ConnectorException, NullParameterException
    {
        try(EventDispatcherFacadeDebugLogger logger = 
                DebugLogger
                    .Get(EventDispatcherFacadeDebugLogger.class)
                    .method("EventDispatcherFacade.unregEvent")
                    .param(eventType)
                    .param(id)
                    .call()) 
        {
            try
            {
                facade.unregEvent(eventType, id);
            }
            catch(Throwable t)
            {
                logger.exception(t);
                throw t;
            }
        }
        
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void sendEvent(Event event) throws ConnectorException
    {
        // The event is logged before it is sent, so it appears in the log even when sending fails.
        try(EventDispatcherFacadeDebugLogger logger = 
                DebugLogger
                    .Get(EventDispatcherFacadeDebugLogger.class)
                    .method("EventDispatcherFacade.sendEvent")
                    .param(event)
                    .call()) 
        {
            try
            {
                facade.sendEvent(event);
            }
            catch(Throwable t)
            {
                logger.exception(t);
                throw t;
            }
        }
    }
    
}
