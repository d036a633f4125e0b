package com.calretro.pacs.services.eventdispatcher.client.descriptors.handlers;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyUpdatedEvent;

/** This is the EventHandler interface to receive StudyUpdatedEvent Events.
  */
public interface StudyUpdatedHandler extends EventHandler
{
    /** Entry point for StudyUpdatedEvent events */
    void onStudyUpdated(StudyUpdatedEvent event);
}
