/*
 * Writes each group-modification event to the log file. When the event asks for database logging,
 * it also writes two table rows through the scheduler: first one built from the event itself, then
 * one built from the passive event it creates.
 */
package com.calretro.pacs.services.logger.service;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventHandler;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyGroupEvent;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.UnableToReceiveException;

import mellevex.scheduler.SchedulerInterface;

import java.util.Properties;

public class ModifyGroupLogHandler extends EventHandler<ModifyGroupEvent> {

	@Override
	public void handleEvent(ModifyGroupEvent event) throws UnableToReceiveException {
		LogUtils.logToFile(event, LogUtils.getFileLogEntry(event).getLogMessage());
		if (event.isLogToDatabase()) {
			{//first the active log record
				Properties logFields = new Properties();
				logFields.putAll(LogUtils.createDblogPoperties(event));
				SchedulerInterface.logIntoTable(null, logFields);
			}
			{//second the passive log record
				// Reassigning event means the second row's properties come from the passive event.
				// That event is created only after the active row has been written.
				event = event.createPassiveEvent();
				
				Properties logFields = new Properties();
				logFields.putAll(LogUtils.createDblogPoperties(event));
				SchedulerInterface.logIntoTable(null, logFields);
			}
		}
	}

}
