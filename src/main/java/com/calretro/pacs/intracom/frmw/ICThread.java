/*
 * Wraps one command and courier as a task for runAtAll: it runs the command once and stores its
 * value or exception in an ICResult, which the caller reads after the future completes. The class
 * extends Thread, but runAtAll hands it to an executor whose threads come from THREAD_FACTORY, so
 * only run is used.
 */
package com.calretro.pacs.intracom.frmw;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

//==================================================
// Runs a command at a courier and keeps its result
//==================================================
public class ICThread<R> extends Thread
{
	public static final ThreadFactory THREAD_FACTORY = new ThreadFactory()
	{
		// The counter belongs to the single shared factory, so thread names keep rising across
		// runAtAll calls, for example icthread-1, icthread-2 and so on.
		private final AtomicInteger THREAD_NUMBER = new AtomicInteger(1);
		@Override
		public Thread newThread(Runnable r)
		{
			return new Thread(r, "icthread-" + THREAD_NUMBER.getAndIncrement());
		}
	};

	static Logger logger = LogManager.getLogger(ICThread.class);
	
	ICCommand<R> command;
	Courier courier;
	ICResult<R> result;
	
	ICThread(ICCommand<R> command, Courier courier)
	{
		this.command = command;
		this.courier = courier;
		this.result = null;
	}

	public Courier getCourier()
	{
		return courier;
	}

	public ICResult<R> getResult()
	{
		return result;
	}

	@Override
	public void run()
	{
		logger.debug("run " + command.getClass().getSimpleName() + " at " + courier.hostId);

		try
		{
			// Any Exception from the local or remote run is stored as the result instead of
			// thrown.
			result = new ICResult<>(command.runAtCourier(courier));
			logger.debug(command.getClass().getSimpleName() + " at " + courier.hostId + " returned");
		}
		catch (Exception e)
		{
			logger.catching(e);
			result = new ICResult<R>(e);
		}
	}
}
