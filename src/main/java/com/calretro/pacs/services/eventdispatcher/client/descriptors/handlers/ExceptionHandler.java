package com.calretro.pacs.services.eventdispatcher.client.descriptors.handlers;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ExceptionEvent;

/** This is the EventHandler interface to receive Exception Events.
  */
public interface ExceptionHandler extends EventHandler
{
    /** Entry point for exception events */
    void onException(ExceptionEvent event);
}
