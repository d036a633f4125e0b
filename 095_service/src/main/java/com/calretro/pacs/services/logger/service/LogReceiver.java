/*
 * Receiver that the Logger registers with the event dispatcher: a LogToFileEvent goes to the
 * syslog writer, and every other event is turned into column properties by LogUtils and written to
 * the database table through the scheduler.
 */
package com.calretro.pacs.services.logger.service;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.UnableToReceiveException;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.EventReceiver;

import mellevex.scheduler.SchedulerInterface;

import java.util.Properties;

public class LogReceiver implements EventReceiver{

	@Override
	public void receiveEvent(Event e) throws UnableToReceiveException {
		
		// A LogToFileEvent never goes through property building.
		if (e instanceof LogToFileEvent) {
			LogUtils.logToFile((LogToFileEvent)e);
		} else {		
			// otherwise log into the database: create log properties
			Properties logFields = LogUtils.createLogProperties(e);

			//  -----   call database logger here ------	
			SchedulerInterface.logIntoTable(null, logFields);		
		}
	}
}
