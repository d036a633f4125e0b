/*
 * Wraps another EventDispatcherFacade and logs each call made through it, without changing what
 * the call does. Every method builds a logger from DebugLogger that names the call and its
 * arguments, then passes the same arguments to the wrapped facade. Any Throwable is recorded and
 * rethrown unchanged, and the logger is closed when the call ends, whether it returned or threw.
 * The only state is the wrapped facade, set once at construction.
 */
package com.calretro.pacs.services.eventdispatcher.client.interfaces.debug;

import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.connector.DebugLogger;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventHandler;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.IdNotRegistered;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.NullParameterException;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.EventDispatcherFacade;

import java.util.EnumSet;
import java.util.UUID;

/**
 * Delegating facade that logs every call, its parameters, result and any thrown exception.
 */
public class EventDispatcherFacadeDebug implements EventDispatcherFacade{

    /**
     * The delegate that receives every call. It is not checked for null, so a null here shows up
     * as a NullPointerException on the first call, which is logged and rethrown like any other
     * failure.
     */
    private EventDispatcherFacade facade;

    public EventDispatcherFacadeDebug(EventDispatcherFacade facade) {
        this.facade = facade;
    }

    @Override
    public void regEvent(EnumSet<EventType> eventTypes, UUID id) throws ConnectorException, IdNotRegistered, NullParameterException {
        // Try-with-resources closes the logger after the delegate returns or throws. The bare
        // rethrow of a caught Throwable still compiles because Java treats the effectively final
        // th as only the checked exceptions the try body can throw.
        try (EventDispatcherFacadeDebugLogger logger = DebugLogger.Get(EventDispatcherFacadeDebugLogger.class).method("EventDispatcherFacade.regEvent").param(eventTypes).param(id).call()) {
            try {
                facade.regEvent(eventTypes, id);
            } catch (Throwable th) {
                logger.exception(th);
                // Rethrowing the same object means the caller sees exactly what calling the
                // delegate directly would give, stack trace included.
                throw th;
            }
        }
    }

    @Override
    public void regEvent(EventType eventType, UUID id) throws ConnectorException, IdNotRegistered, NullParameterException {
        try (EventDispatcherFacadeDebugLogger logger = DebugLogger.Get(EventDispatcherFacadeDebugLogger.class).method("EventDispatcherFacade.regEvent").param(eventType).param(id).call()) {
            try {
                facade.regEvent(eventType, id);
            } catch (Throwable th) {
                logger.exception(th);
                throw th;
            }
        }
    }

    @Override
    public void unregHandler(UUID id) throws ConnectorException, NullParameterException {
        // This call is logged under the label unregReceiver, not under the method's own name, so
        // log searches must use that label.
        try (EventDispatcherFacadeDebugLogger logger = DebugLogger.Get(EventDispatcherFacadeDebugLogger.class).method("EventDispatcherFacade.unregReceiver").param(id).call()) {
            try {
                facade.unregHandler(id);
            } catch (Throwable th) {
                logger.exception(th);
                throw th;
            }
        }
    }

    @Override
    public UUID regHandler(EventHandler<?> handler) throws ConnectorException, NullParameterException {
        // Logged under the label regReceiver, which differs from the method name.
        try (EventDispatcherFacadeDebugLogger logger = DebugLogger.Get(EventDispatcherFacadeDebugLogger.class).method("EventDispatcherFacade.regReceiver").param(handler).call()) {
            try {
                UUID ret = facade.regHandler(handler);
                // The returned id is added to the same log entry before the logger closes, so a
                // successful registration records both the handler and its id.
                logger.param(ret);
                return ret;
            } catch (Throwable th) {
                logger.exception(th);
                throw th;
            }
        }
    }

    @Override
    public void unregEvent(EnumSet<EventType> eventTypes, UUID id) throws ConnectorException, NullParameterException {
        try (EventDispatcherFacadeDebugLogger logger = DebugLogger.Get(EventDispatcherFacadeDebugLogger.class).method("EventDispatcherFacade.unregEvent").param(eventTypes).param(id).call()) {
            try {
                facade.unregEvent(eventTypes, id);
            } catch (Throwable th) {
                logger.exception(th);
                throw th;
            }
        }
    }

    @Override
    public void unregEvent(EventType eventType, UUID id) throws ConnectorException, NullParameterException {
        try (EventDispatcherFacadeDebugLogger logger = DebugLogger.Get(EventDispatcherFacadeDebugLogger.class).method("EventDispatcherFacade.unregEvent").param(eventType).param(id).call()) {
            try {
                facade.unregEvent(eventType, id);
            } catch (Throwable th) {
                logger.exception(th);
                throw th;
            }
        }
    }

    @Override
    public void sendEvent(Event event) throws ConnectorException {
        // Only ConnectorException and unchecked exceptions can pass through this rethrow, since
        // the delegate's sendEvent declares nothing else.
        try (EventDispatcherFacadeDebugLogger logger = DebugLogger.Get(EventDispatcherFacadeDebugLogger.class).method("EventDispatcherFacade.sendEvent").param(event).call()) {
            try {
                facade.sendEvent(event);
            } catch (Throwable th) {
                logger.exception(th);
                throw th;
            }
        }
    }
}
