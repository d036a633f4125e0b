/*
 * Creates audit events that record a user opening a study in a named external application. The
 * static factory sets the event type and a message that names the user and the application. Unlike
 * the other study events here, it never assigns a level.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;

public class StudyExternalApplicationEvent extends LoggedStudyEvent
{
    private static final long serialVersionUID = 1L;

    public StudyExternalApplicationEvent()
    {
        super();
    }

    protected StudyExternalApplicationEvent(String ident, EventType eventType,  String userId, String sessionId, StudyLogInfo study)
    {
        super(ident, eventType, userId, sessionId, study);
    }

    public static StudyExternalApplicationEvent createExternalApplicationEvent(String ident, String userId, String sessionId, StudyLogInfo study, String applicationName)
    {
        // No level is passed or set, so the level field keeps whatever value the parent
        // constructor leaves.
        StudyExternalApplicationEvent event = new StudyExternalApplicationEvent(ident, EventType.STUDY_EXTERNAL_APPLICATION, userId, sessionId, study);
        // The study is not read here. A null application name is concatenated as the text "null".
        event.setInformation(userId +" opened study with " + applicationName);
        return event;
    }

}
