package com.calretro.pacs.services.logger.service;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.UnableToReceiveException;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.EventReceiver;

import mellevex.scheduler.SchedulerInterface;

import java.util.Properties;

/**
 * Will receive all events from Event Dispatcher
 * Will log all except LogToFileEvent to database
 * LogToFileEvent will be logged using SysLog
 */
public class LogReceiver implements EventReceiver {
    /**
     * LogToFileEvent goes straight to syslog; every other event is turned into column properties
     * and written as one operations-log row.
     */
    @Override
    public void receiveEvent(Event<?> e) throws UnableToReceiveException {
        if(e instanceof LogToFileEvent) {
            LogUtils.logToFile((LogToFileEvent)e);
        } else {
            Properties p = LogUtils.createLogProperties(e);
            // The properties come only from createLogProperties.
            SchedulerInterface.logIntoTable(null, p);
        }
    }
}
