package com.calretro.pacs.services.eventdispatcher.client.descriptors.handlers;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.FileUploadEvent;

/** This is the EventHandler interface to receive FileUpload Events.
  */
public interface FileUploadHandler extends UserEventHandler
{
    /** Entry point for FileUpload events */
    void onFileUpload(FileUploadEvent event);
}
