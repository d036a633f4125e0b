package com.calretro.pacs.services.eventdispatcher.client.descriptors.handlers;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyCorrectedEvent;

/** This is the EventHandler interface to receive StudyCorrectedEvent Events.
  */
public interface StudyCorrectedHandler extends EventHandler
{
    /** Entry point for StudyCorrectedEvent events */
    void onStudyCorrected(StudyCorrectedEvent event);
}
