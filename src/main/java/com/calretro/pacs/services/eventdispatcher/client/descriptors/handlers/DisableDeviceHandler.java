package com.calretro.pacs.services.eventdispatcher.client.descriptors.handlers;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.DisableDeviceEvent;

/** This is the EventHandler interface to receive Disable Device Events.
  */
public interface DisableDeviceHandler extends DeviceEventHandler
{
    /** Entry point for disable device events */
    void onDisableDevice(DisableDeviceEvent event);
}
