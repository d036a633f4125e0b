package com.calretro.pacs.services.eventdispatcher.client.descriptors.handlers;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyAcquisitionEvent;

/** This is the EventHandler interface to receive StudyAcquisitionEvent Events.
  */
public interface StudyAcquisitionHandler extends EventHandler
{
    /** Entry point for StudyAcquisitionEvent events */
    void onStudyAcquisition(StudyAcquisitionEvent event);
}
