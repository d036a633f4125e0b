/*
 * Creates audit events that record a user starting a full reprocess of a study. The static factory
 * fixes the event type and the study level. It then sets a message from the user id, the patient
 * display name and the inherited modality text. The public no-argument constructor leaves every
 * field to the superclass defaults.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LEVEL;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;

public class StudyFullReprocessEvent extends LoggedStudyEvent
{
    private static final long serialVersionUID = 1L;

    public StudyFullReprocessEvent()
    {
        super();
    }

    protected StudyFullReprocessEvent(String ident, EventType eventType, LEVEL level, String userId, String sessionId, StudyLogInfo study)
    {
        super(ident, eventType, userId, sessionId, study);
        // The parent constructor gets no level, so its name string is stored directly in the
        // inherited field.
        this.level = level.getName();
    }

    public static StudyFullReprocessEvent createFullReprocessEvent(String ident, String userId, String sessionId, StudyLogInfo study)
    {
        StudyFullReprocessEvent event = new StudyFullReprocessEvent(ident, EventType.STUDY_FULL_REPROCESS, LEVEL.STUDY, userId, sessionId, study);
        // The study must be non-null because its getters are called. The modality text follows the
        // patient name directly.
        event.setInformation(userId + " initiated full reprocess of " + study.getDisplayPatientName()  + getModalityMessage(study.getModality()) );
        return event;
    }

}
