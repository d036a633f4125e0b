/*
 * Wraps another EventDispatcherFacade and adds debug logging without changing its behaviour. Each
 * method opens an EventDispatcherFacadeDebugLogger from DebugLogger and records a method label and
 * the arguments. It then calls the wrapped facade with the same arguments and logs any throwable
 * before passing it on. For regHandler it also logs the returned UUID.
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

public class EventDispatcherFacadeDebug implements EventDispatcherFacade {

	/**
	 * Delegate that receives every call unchanged; it is set once, in the constructor.
	 */
	private EventDispatcherFacade facade;

	public EventDispatcherFacadeDebug(EventDispatcherFacade facade) {
		this.facade = facade;
	}
	
	@Override
	public void regEvent(EnumSet<EventType> types, UUID id) throws ConnectorException, IdNotRegistered, NullParameterException {
		// The logger is opened in try-with-resources, so it is closed whether the delegate returns
		// or throws. The label and parameters are recorded before the delegate runs, and the
		// exception is logged before the close.
		try(EventDispatcherFacadeDebugLogger logger = DebugLogger.Get(EventDispatcherFacadeDebugLogger.class).method("EventDispatcherFacade.regEvent").param(types).param(id).call()) {
			try {
				facade.regEvent(types, id);
			}
			catch(Throwable ex) {
				logger.exception(ex);
				// Rethrowing a Throwable compiles because Java's precise rethrow narrows it to the
				// checked exceptions the delegate call declares. Callers therefore get the
				// original exception, not a wrapped one.
				throw ex;
			}
		}
	}

	@Override
	public void regEvent(EventType type, UUID id) throws ConnectorException, IdNotRegistered, NullParameterException {
		try(EventDispatcherFacadeDebugLogger logger = DebugLogger.Get(EventDispatcherFacadeDebugLogger.class).method("EventDispatcherFacade.regEvent").param(type).param(id).call()) {
			try {
				facade.regEvent(type, id);
			}
			catch(Throwable ex) {
				logger.exception(ex);
				throw ex;
			}
		}
	}

	@Override
	public void unregHandler(UUID id) throws ConnectorException, NullParameterException {
		// The label logged here is unregReceiver, so searches in the log must use that name rather
		// than unregHandler.
		try(EventDispatcherFacadeDebugLogger logger = DebugLogger.Get(EventDispatcherFacadeDebugLogger.class).method("EventDispatcherFacade.unregReceiver").param(id).call()) {
			try {
				facade.unregHandler(id);
			}
			catch(Throwable ex) {
				logger.exception(ex);
				throw ex;
			}
		}
	}

	@Override
	public UUID regHandler(EventHandler<?> recv) throws ConnectorException, NullParameterException {
		// Logged under the label regReceiver.
		try(EventDispatcherFacadeDebugLogger logger = DebugLogger.Get(EventDispatcherFacadeDebugLogger.class).method("EventDispatcherFacade.regReceiver").param(recv).call()) {
			try {
				UUID ret = facade.regHandler(recv);
				// The delegate's UUID is added to the log before it is returned. On failure no
				// result is logged, only the exception.
				logger.param(ret);
				return ret;
			}
			catch(Throwable ex) {
				logger.exception(ex);
				throw ex;
			}
		}
	}

	@Override
	public void unregEvent(EnumSet<EventType> types, UUID id) throws ConnectorException, NullParameterException {
		try(EventDispatcherFacadeDebugLogger logger = DebugLogger.Get(EventDispatcherFacadeDebugLogger.class).method("EventDispatcherFacade.unregEvent").param(types).param(id).call()) {
			try {
				facade.unregEvent(types, id);
			}
			catch(Throwable ex) {
				logger.exception(ex);
				throw ex;
			}
		}
	}

	@Override
	public void unregEvent(EventType type, UUID id) throws ConnectorException, NullParameterException {
		try(EventDispatcherFacadeDebugLogger logger = DebugLogger.Get(EventDispatcherFacadeDebugLogger.class).method("EventDispatcherFacade.unregEvent").param(type).param(id).call()) {
			try {
				facade.unregEvent(type, id);
			}
			catch(Throwable ex) {
				logger.exception(ex);
				throw ex;
			}
		}
	}

	@Override
	public void sendEvent(Event ev) throws ConnectorException {
		// sendEvent declares only ConnectorException, so this rethrow can carry only that
		// exception or an unchecked one.
		try(EventDispatcherFacadeDebugLogger logger = DebugLogger.Get(EventDispatcherFacadeDebugLogger.class).method("EventDispatcherFacade.sendEvent").param(ev).call()) {
			try {
				facade.sendEvent(ev);
			}
			catch(Throwable ex) {
				logger.exception(ex);
				throw ex;
			}
		}
	}

}
