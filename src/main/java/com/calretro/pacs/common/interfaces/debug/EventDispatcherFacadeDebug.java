/*
 * Wraps another EventDispatcherFacade and forwards registration, unregistration and event sending
 * to it unchanged, giving each call to an EventDispatcherFacadeDebugLogger. Each method builds the
 * logger from DebugLogger.Get with a method name and its arguments, then calls the wrapped facade.
 * On any Throwable it passes that to the logger and rethrows the same object. Only regHandler has
 * a result to log; the void methods give the logger just the call data and, on failure, the
 * exception. try-with-resources closes the logger once the delegate returns or throws.
 */
package com.calretro.pacs.common.interfaces.debug;

import com.calretro.pacs.common.interfaces.EventDispatcherFacade;
import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.connector.DebugLogger;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventHandler;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.IdNotRegistered;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.NullParameterException;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.debug.EventDispatcherFacadeDebugLogger;

import java.util.EnumSet;
import java.util.UUID;

/**
 * Event dispatcher facade wrapper that logs every call through a debug logger.
 */
public class EventDispatcherFacadeDebug implements EventDispatcherFacade {

    /**
     * Delegate for every call. It is set only by the constructor and never null-checked, so a null
     * value surfaces as a NullPointerException that each method logs and rethrows.
     */
    private EventDispatcherFacade facade;

    /**
     * Instantiates a new logging wrapper.
     * 
     * @param facade
     *            the wrapped facade
     */
    public EventDispatcherFacadeDebug(final EventDispatcherFacade facade) {
        this.facade = facade;
    }

    /**
     * Registers a whole set of event types for id in one delegated call. Both regEvent overloads
     * log under the same method name, so their entries differ only in whether the first param is
     * an EnumSet or a single EventType.
     */
    @Override
    public void regEvent(EnumSet<EventType> types, UUID id) throws ConnectorException, IdNotRegistered, NullParameterException {
        try (EventDispatcherFacadeDebugLogger logger = DebugLogger.Get(EventDispatcherFacadeDebugLogger.class)
                .method("EventDispatcherFacade.regEvent")
                .param(types)
                .param(id)
                .call()) {
            try {
                facade.regEvent(types, id);    
            } catch (Throwable e) {
                logger.exception(e);
                // This compiles with only the three declared exceptions because e is effectively
                // final: Java's precise rethrow lets through only what the try block can raise,
                // which is those checked exceptions plus unchecked ones.
                throw e;
            }
        }
    }
    

    /**
     * Single-type form of regEvent. It declares the same three exceptions and logs no result,
     * because it returns nothing.
     */
    @Override
    public void regEvent(EventType type, UUID id) throws ConnectorException, IdNotRegistered, NullParameterException {
        try (EventDispatcherFacadeDebugLogger logger = DebugLogger.Get(EventDispatcherFacadeDebugLogger.class)
                .method("EventDispatcherFacade.regEvent")
                .param(type)
                .param(id)
                .call()) {
            try {
                facade.regEvent(type, id);    
            } catch (Throwable e) {
                logger.exception(e);
                throw e;
            }
        }
    }
    

    /**
     * Takes only the id. ConnectorException and NullParameterException from the wrapped facade are
     * logged and reach the caller with their original type.
     */
    @Override
    public void unregHandler(UUID id) throws ConnectorException, NullParameterException {
        try (EventDispatcherFacadeDebugLogger logger = DebugLogger.Get(EventDispatcherFacadeDebugLogger.class)
                .method("EventDispatcherFacade.unregReceiver")
                .param(id)
                .call()) {
            try {
                facade.unregHandler(id);
            } catch (Throwable e) {
                logger.exception(e);
                throw e;
            }
        }
    }
    
    /**
     * The only method here that returns a value. The UUID from the wrapped facade is passed to
     * logger.param before being returned, so the logger receives both the handler and the returned
     * id.
     */
    @Override
    public UUID  regHandler(EventHandler<?> handler) throws ConnectorException, NullParameterException {
        try (EventDispatcherFacadeDebugLogger logger = DebugLogger.Get(EventDispatcherFacadeDebugLogger.class)
                .method("EventDispatcherFacade.regReceiver")
                .param(handler)
                .call()) {
            try {
                UUID ret = facade.regHandler(handler);
                logger.param(ret);
                return ret;
            } catch (Throwable e) {
                logger.exception(e);
                throw e;
            }
        }
    }
    
        /**
         * Set-based unregistration. Unlike regEvent it declares no IdNotRegistered, so only
         * ConnectorException, NullParameterException and unchecked exceptions can be rethrown
         * here.
         */
        @Override
    public void unregEvent(EnumSet<EventType> types, UUID id) throws ConnectorException, NullParameterException {
        try (EventDispatcherFacadeDebugLogger logger = DebugLogger.Get(EventDispatcherFacadeDebugLogger.class)
                .method("EventDispatcherFacade.unregEvent")
                .param(types)
                .param(id)
                .call()) {
            try { 
                facade.unregEvent(types, id);
            } catch (Throwable e) {
                logger.exception(e);
                throw e;
            }
        }
    }
        
    /**
     * Single-type counterpart of the unregEvent above. It logs under the same method name and
     * declares the same exceptions.
     */
    @Override
    public void unregEvent(EventType type, UUID id) throws ConnectorException, NullParameterException {
        try (EventDispatcherFacadeDebugLogger logger = DebugLogger.Get(EventDispatcherFacadeDebugLogger.class)
                .method("EventDispatcherFacade.unregEvent")
                .param(type)
                .param(id)
                .call()) {
            try {
                facade.unregEvent(type, id);
            } catch (Throwable e) {
                logger.exception(e);
                throw e;
            }
        }
    }
       
    /**
     * Declares only ConnectorException. The event goes to the logger before the wrapped facade
     * sends it, and no result is added on success.
     */
    @Override
    public void sendEvent(Event event) throws ConnectorException{
        try (EventDispatcherFacadeDebugLogger logger = DebugLogger.Get(EventDispatcherFacadeDebugLogger.class)
                .method("EventDispatcherFacade.sendEvent")
                .param(event)
                .call()) {
            try {
                facade.sendEvent(event);
            } catch (Throwable e) {
                logger.exception(e);
                throw e;
            }
        }
    }    
       
}
