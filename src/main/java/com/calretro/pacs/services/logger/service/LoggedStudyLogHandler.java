/*
 * Handles study events: the syslog line carries the common fields followed by the study fields.
 * When database logging is requested, the row gets the non-null study values, leaving status out
 * when it is "-".
 */
package com.calretro.pacs.services.logger.service;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventHandler;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LoggedStudyEvent;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.UnableToReceiveException;

import mellevex.scheduler.SchedulerInterface;

import java.util.Properties;

public class LoggedStudyLogHandler extends EventHandler<LoggedStudyEvent> {

	@Override
	public void handleEvent(LoggedStudyEvent event) throws UnableToReceiveException {
		
		LogUtils.logToFile(event, LogUtils.getFileLogEntry(event).getLogMessage());
				
		if(event.isLogToDatabase()){
			Properties logFields = new Properties();
			logFields.putAll(LogUtils.createDblogPoperties(event));
			SchedulerInterface.logIntoTable(null, logFields);
		}
		
	}
	
}
