package com.calretro.pacs.services.eventdispatcher.client.descriptors.handlers;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.DeviceEvent;

/** This is the EventHandler interface to receive Modify Device Events.
  */
public interface ModifyDeviceHandler extends DeviceEventHandler
{
    /** Entry point for modify device events */
    void onModifyDevice(DeviceEvent event);
   
}
