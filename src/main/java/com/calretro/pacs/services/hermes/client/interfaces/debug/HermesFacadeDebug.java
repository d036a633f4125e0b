/*
 * Wraps another HermesFacade and forwards each call to it unchanged, recording the call through a
 * logger obtained from DebugLogger. Each method builds a fresh logger that names the method and
 * its arguments, then passes it the return value or any Throwable, and rethrows that Throwable as
 * it was. The logger is opened in try-with-resources, so it is closed after every call whether the
 * call returns or throws. stop has no value to record, and ping does not record its result.
 */
package com.calretro.pacs.services.hermes.client.interfaces.debug;

import com.calretro.pacs.connector.DebugLogger;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.hermes.client.descriptors.HermesMessage;
import com.calretro.pacs.services.hermes.client.descriptors.HermesStats;
import com.calretro.pacs.services.hermes.client.interfaces.HermesFacade;
import com.calretro.pacs.services.usermanager.client.Envelope;

import java.util.Date;
import java.util.List;

public class HermesFacadeDebug implements HermesFacade {
	/**
	 * The wrapped facade; every method delegates to it, and no other state is kept.
	 */
	private HermesFacade facade;

	public HermesFacadeDebug(HermesFacade bean) {
		this.facade = bean;
	}

	@Override
	public String scheduleMessage(Envelope envelope, HermesMessage message) throws SessionException {
		// call() runs while the logger is being built, before the wrapped facade is reached.
		try (
			HermesFacadeDebugLogger logger = DebugLogger.Get(HermesFacadeDebugLogger.class)
				.method("HermesFacade.scheduleMessage")
				.param(envelope)
				.param(message)
				.call();
		) {
			try {
				String ret = facade.scheduleMessage(envelope, message);
				logger.param(ret);
				return ret;
			} catch (Throwable e) {
				logger.exception(e);
				// Java's precise rethrow lets this compile, because the try body can throw only
				// SessionException or unchecked types.
				throw e;
			}
		}
	}

	@Override
	public List getResults() {
		try (
			HermesFacadeDebugLogger logger = DebugLogger.Get(HermesFacadeDebugLogger.class)
				.method("HermesFacade.getResults")
				.call();
		) {
			try {
				List ret = facade.getResults();
				logger.param(ret);
				return ret;
			} catch (Throwable e) {
				logger.exception(e);
				throw e;
			}
		}
	}

	@Override
	public HermesStats getMonitorEntries(Date date) {
		try (
			HermesFacadeDebugLogger logger = DebugLogger.Get(HermesFacadeDebugLogger.class)
				.method("HermesFacade.getMonitorEntries")
				.param(date)
				.call();
		) {
			try {
				HermesStats ret = facade.getMonitorEntries(date);
				logger.param(ret);
				return ret;
			} catch (Throwable e) {
				logger.exception(e);
				throw e;
			}
		}
	}

	@Override
	public void stop() {
		try (
			HermesFacadeDebugLogger logger = DebugLogger.Get(HermesFacadeDebugLogger.class)
				.method("HermesFacade.stop")
				.call();
		) {
			try {
				// stop returns nothing, so only a failure is recorded.
				facade.stop();
			} catch (Throwable e) {
				logger.exception(e);
				throw e;
			}
		}
	}

	@Override
	public boolean ping() {
		try (
			HermesFacadeDebugLogger logger = DebugLogger.Get(HermesFacadeDebugLogger.class)
				.method("HermesFacade.ping")
				.call();
		) {
			try {
				// Unlike the other methods, the boolean is returned without being passed to
				// logger.param.
				boolean ret = facade.ping();
				return ret;
			} catch (Throwable e) {
				logger.exception(e);
				throw e;
			}
		}
	}


}
