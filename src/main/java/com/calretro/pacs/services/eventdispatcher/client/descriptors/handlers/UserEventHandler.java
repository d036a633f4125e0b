package com.calretro.pacs.services.eventdispatcher.client.descriptors.handlers;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;

/** This is the EventHandler interface to receive USER Events.
  */
public interface UserEventHandler extends EventHandler
{
    /** Entry point for USER events */
    void onUserEvent(LogToFileEvent event);
}
