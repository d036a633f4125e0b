/*
 * Handles log-in and log-off events by writing the common fields to syslog. When the event asks
 * for database logging, it also writes a row whose extra column is the event's location id.
 */
package com.calretro.pacs.services.logger.service;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventHandler;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogInOffEvent;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.UnableToReceiveException;

import mellevex.scheduler.SchedulerInterface;

import java.util.Properties;

public class LogInOffLogHandler extends EventHandler<LogInOffEvent> {

	@Override
	public void handleEvent(LogInOffEvent event) throws UnableToReceiveException {
		
		LogUtils.logToFile(event, LogUtils.getFileLogEntry(event).getLogMessage());
		
		if(event.isLogToDatabase()){
			Properties logFields = new Properties();
			logFields.putAll(LogUtils.createDblogPoperties(event));
			SchedulerInterface.logIntoTable(null, logFields);
		}
		
	}
	
}
