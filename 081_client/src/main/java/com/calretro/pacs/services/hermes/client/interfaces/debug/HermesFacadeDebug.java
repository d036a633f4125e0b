/*
 * Wraps another HermesFacade and forwards every call to it, recording each one through a
 * HermesFacadeDebugLogger from DebugLogger. Each method builds the logger with the method name and
 * arguments and invokes call() before delegating. It then records the return value, or records any
 * Throwable and rethrows it unchanged. The logger sits in try-with-resources, so it is closed on
 * both normal return and exception.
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

public class HermesFacadeDebug implements HermesFacade
{

	/**
	 * Delegate that does the real work; a null here surfaces as a NullPointerException that is
	 * logged and rethrown on the first call.
	 */
	private HermesFacade facade;
	
	public HermesFacadeDebug(HermesFacade facade) {
		this.facade = facade;
	}

	@Override
	public String scheduleMessage(Envelope env, HermesMessage msg) throws SessionException
	{
		try(HermesFacadeDebugLogger logger = DebugLogger.Get(HermesFacadeDebugLogger.class).method("HermesFacade.scheduleMessage").param(env).param(msg).call())
		{
			try
			{
				String ret = facade.scheduleMessage(env, msg);
				logger.param(ret);
				return(ret);
			}
			catch(Throwable t)
			{
				logger.exception(t);
				// Rethrowing a Throwable compiles here because Java's precise rethrow limits t to
				// SessionException or unchecked exceptions.
				throw t;
			}
		}
	}
	
	@Override
	public List getResults()
	{
		try(HermesFacadeDebugLogger logger = DebugLogger.Get(HermesFacadeDebugLogger.class).method("HermesFacade.getResults").call())
		{
			try
			{
				List ret = facade.getResults();
				logger.param(ret);
				return(ret);
			}
			catch(Throwable t)
			{
				logger.exception(t);
				throw t;
			}
		}
	}
	
	@Override
	public HermesStats getMonitorEntries(Date start)
	{
		try(HermesFacadeDebugLogger logger = DebugLogger.Get(HermesFacadeDebugLogger.class).method("HermesFacade.getMonitorEntries").param(start).call())
		{
			try
			{
				HermesStats ret = facade.getMonitorEntries(start);
				logger.param(ret);
				return(ret);
			}
			catch(Throwable t)
			{
				logger.exception(t);
				throw t;
			}
		}
	}
	
	@Override
	public void stop()
	{
		try(HermesFacadeDebugLogger logger = DebugLogger.Get(HermesFacadeDebugLogger.class).method("HermesFacade.stop").call())
		{
			try
			{
				facade.stop();
			}
			catch(Throwable t)
			{
				logger.exception(t);
				throw t;
			}
		}
	}

	@Override
	public boolean ping() {
		try(HermesFacadeDebugLogger logger = DebugLogger.Get(HermesFacadeDebugLogger.class).method("HermesFacade.ping").call())
		{
			try
			{
				// Unlike the other methods, the ping result is returned without being passed to
				// logger.param.
				boolean ping = facade.ping();
				return ping;
			}
			catch(Throwable t)
			{
				logger.exception(t);
				throw t;
			}
		}
		
	}
}
