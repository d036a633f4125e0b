package com.calretro.pacs.services.eventdispatcher.client.descriptors.handlers;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.DeviceEvent;

/** This is the EventHandler interface to receive Device Events.
  */
public interface DeviceEventHandler extends UserEventHandler
{
    /** Entry point for device events */
    void onDeviceEvent(DeviceEvent event);
}
