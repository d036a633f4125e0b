package com.calretro.pacs.services.eventdispatcher.client.descriptors.handlers;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;

/** This is the EventHandler interface to receive LogToFile Events.
  */
public interface LogToFileHandler extends EventHandler
{
    /** Entry point for log to file events */
    void onLogToFile(LogToFileEvent event);
   
}
