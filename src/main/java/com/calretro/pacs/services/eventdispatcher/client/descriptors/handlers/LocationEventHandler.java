package com.calretro.pacs.services.eventdispatcher.client.descriptors.handlers;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogInOffEvent;

/** This is the EventHandler interface to receive USER + LocationEvent type Events.
  */
public interface LocationEventHandler extends UserEventHandler
{
    /** Entry point for Location events */
    void onLocationEvent(LogInOffEvent event);
}
