/*
 * Watches an externally run Hermes service and restarts it when it stops answering. start
 * schedules a ping every minute on a timer thread, and a false reply or an exception calls
 * restartHermes. If the status command reports Hermes running, restartHermes first saves a thread
 * dump, a heap dump and the service log into a new crash directory and stops the process. It then
 * always starts Hermes again and trims old crash directories. All external commands go through
 * run, which swallows failures.
 */
package com.calretro.pacs.services.serviceobserver.service;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.Service;
import com.calretro.pacs.connector.config.ModuleType;
import com.calretro.pacs.services.hermes.client.interfaces.HermesFacade;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceObserver extends Service
{	
	/**
	 * Resolved once at class load from the environment; restartHermes builds each crash directory
	 * under it.
	 */
	public static final File CRASHDIR = new File(IMEnvBase.getEnv("OBSERVER_CRASH_HOME"));
	private static DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyyMMdd_HHmm");
	
	Timer pingTimer;
	
	public void restartHermes()
	{
		String pid = Helper.readTextFile(IMEnvBase.getEnv("RUN") + "/hermes.service.pid");
		// Without a pid file nothing is dumped or stopped, and Hermes is only started.
		if (pid != null)
		{
			pid = pid.trim();
			
			if (isRunning())
			{				
				// Named from a minute-precision timestamp plus the pid, so restarts within the
				// same minute reuse one directory.
				File dir = new File(CRASHDIR.getPath() + "/" + LocalDateTime.now().format(dateFormatter) + ".hermes." + pid);
				if (!dir.exists()) dir.mkdirs();
	
				String[] cmd = new String[3];
				cmd[0] = IMEnvBase.getEnv("JAVA_HOME") + "/bin/jstack";
				cmd[1] = "-l";
				cmd[2] = pid;
				// The dumps come before the stop below, since jstack and jmap need the live pid.
				String ret = run(cmd);
				Helper.writeTextFile(dir.getPath() + "/threads.log", ret);
				
				cmd = new String[3];
				cmd[0] = IMEnvBase.getEnv("JAVA_HOME") + "/bin/jmap";
				cmd[1] = "-dump:format=b,file=" + dir.getPath() + "/heap.bin";
				cmd[2] = pid;
				run(cmd);
				
				try {
					Helper.renameTo(new File(IMEnvBase.getEnv("HOME") + "/var/log/hermes.service.log"), new File(dir.getPath() + "/hermes.service.log"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				
				log("Stopping Hermes ...");
				cmd = new String[3];
				cmd[0] = IMEnvBase.getEnv("SERVICES_HOME") + "/ctrl";
				cmd[1] = "stop";
				cmd[2] = "hermes";
				run(cmd);
			}
		}
		
		log("Starting Hermes ...");
		String cmd[] = new String[3];
		cmd[0] = IMEnvBase.getEnv("SERVICES_HOME") + "/ctrl";
		cmd[1] = "start";
		cmd[2] = "hermes";
		run(cmd);
		
		purgeOldCrashDirs();
	}
	
	public void stop() 
	{ 
		pingTimer.cancel();
	}

	private boolean isRunning() 
	{
		String cmd[] = new String[3];
		cmd[0] = IMEnvBase.getEnv("SERVICES_HOME") + "/ctrl";
		cmd[1] = "status";
		cmd[2] = "hermes";
		String ret = run(cmd);
		// True only when the trimmed status output is exactly RUNNING; null or any other text
		// counts as not running.
		return (ret != null && "RUNNING".equals(ret));
	}

	private String run(String[] cmd) 
	{
		String stdout = null;
		
		try 
		{
			RunCommandResult res = Helper.runCommandEx(cmd, null);
			stdout = res.getOutput();
		}
		catch (Throwable th) { th.printStackTrace(); }	
		
		// Returns null when the command throws, so callers must accept a null result.
		return (stdout == null ? null : stdout.trim());
	}

	@Override
	public void start() throws Exception 
	{
		// Created before the local check so that stop can cancel it even when observing was
		// refused.
		pingTimer = new Timer();

		if (Connector.getInstance().isLocal(HermesFacade.Caller))
		{
			log("Hermes is configured as internal service, refusing to observe!");
			return;
		}

		// The first ping runs 60 seconds after start, then every 60 seconds on the timer's own
		// thread.
		pingTimer.schedule(new TimerTask()
		{
			@Override
			public void run() 
			{
				try 
				{
					HermesFacade hermes = (HermesFacade) Connector.getInstance().get(HermesFacade.Caller);
					if (!hermes.ping()) 
					{
						log("Pinging Hermes returned false");
						restartHermes();
					}
				} 
				catch (Exception e) 
				{
					log("Pinging Hermes failed, because:");
					e.printStackTrace();
					restartHermes();
				}					
			}
		}, 60000, 60000);
	}

	public void log(String logText)
	{
		System.out.println(LocalDateTime.now() + " [OBSERVER] " + logText);
	}

	public void purgeOldCrashDirs() 
	{
		int maxCrashDirNum = Connector.getInstance().getMaxCrashDirNum(HermesFacade.Caller);
		if (maxCrashDirNum > -1)
		{
			log("purging old log files ... (" + maxCrashDirNum + ")");			
			// keep the newest maxCrashDirNum crash directories, delete the rest
			String cmd[] = {"/bin/sh", "-c", "ls -dt ~/crashlog/*/ | tail -n+" + (maxCrashDirNum + 1) + " | xargs rm -rf"};
			run(cmd);			
		}		
	}

	@Override
	public ModuleType getType() 
	{
		return ModuleType.SERVICEOBSERVER;
	}
}
