/*
 * Logs a server-settings change. It writes one file line per changed value, and when the event
 * asks for database logging it writes a single table row for the whole event.
 */
package com.calretro.pacs.services.logger.service;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValue;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventHandler;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyServerSettingsEvent;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.UnableToReceiveException;

import mellevex.scheduler.SchedulerInterface;

import java.util.Properties;

public class ServerSettingsLogHandler extends EventHandler<ModifyServerSettingsEvent> {

	@Override
	public void handleEvent(ModifyServerSettingsEvent event) throws UnableToReceiveException {
		// A null list of changed values writes no file line, and so does an empty list. The
		// database step below does not depend on this check.
		if (event.getChangedValues() != null) {
			for (ChangedValue changedValue : event.getChangedValues()) {
				LogUtils.logToFile(event, LogUtils.getFileLogEntry(event, changedValue).getLogMessage());
			}
		}
		// Exactly one row is written here, however many values changed, while the file gets a line
		// for each value.
		if (event.isLogToDatabase()) {
			Properties logFields = new Properties();
			logFields.putAll(LogUtils.createDblogPoperties(event));
			SchedulerInterface.logIntoTable(null, logFields);
		}
	}

}
