package com.calretro.pacs.services.eventdispatcher.client.descriptors.handlers;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.PluginUploadEvent;

/** This is the EventHandler interface to receive PluginUpload Events.
  */
public interface PluginUploadHandler extends UserEventHandler
{
    /** Entry point for PluginUpload events */
    void onPluginUpload(PluginUploadEvent event);
}
