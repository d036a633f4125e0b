/*
 * Creates audit events that record a user starting to clear a study's cache. The static factory
 * fixes the event type and the study level, and then sets a readable message. That message is
 * built from the user id, the patient display name and the inherited modality text. The public
 * no-argument constructor leaves every field to the superclass defaults.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LEVEL;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;

public class StudyClearCacheEvent extends LoggedStudyEvent
{
    private static final long serialVersionUID = 1L;

    public StudyClearCacheEvent()
    {
        super();
    }

    protected StudyClearCacheEvent(String ident, EventType eventType, LEVEL level, String userId, String sessionId, StudyLogInfo study)
    {
        super(ident, eventType, userId, sessionId, study);
        // The parent constructor gets no level, so the level's name string is written into the
        // inherited field here.
        this.level = level.getName();
    }

    public static StudyClearCacheEvent createClearCacheEvent(String ident, String userId, String sessionId, StudyLogInfo study)
    {
        StudyClearCacheEvent event = new StudyClearCacheEvent(ident, EventType.STUDY_CLEAR_CACHE, LEVEL.STUDY, userId, sessionId, study);
        // The study must be non-null because its getters are called. The modality text is appended
        // right after the patient name with no separator.
        event.setInformation(userId + " initiated clearing cache of " + study.getDisplayPatientName()  + getModalityMessage(study.getModality()) );
        return event;
    }

}
