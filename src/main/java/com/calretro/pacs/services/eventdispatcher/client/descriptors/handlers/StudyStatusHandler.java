package com.calretro.pacs.services.eventdispatcher.client.descriptors.handlers;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyStatusEvent;

/** This is the EventHandler interface to receive StudyStatusEvent Events.
  */
public interface StudyStatusHandler extends EventHandler
{
    /** Entry point for StudyStatusEvent events */
    void onStudyStatus(StudyStatusEvent event);
}
