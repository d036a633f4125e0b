/*
 * Concrete study event for media logging that adds only constructors over LoggedStudyEvent, so its
 * parameters and helpers come from that class.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LogPriorities;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;

/**
 * An event related to media logging.
 * <p/>
 * Contains a StudyLogInfo object.
 *
 */
public class MediaLogEvent extends LoggedStudyEvent {
    private static final long serialVersionUID = 1L;

    public MediaLogEvent() {
    }

    public MediaLogEvent(String ident, EventType type, String userId, String sessionId, StudyLogInfo study) {
        super(ident, type, userId, sessionId, study);
    }

    public MediaLogEvent(String ident, EventType type, LogPriorities priority, String userId, String sessionId,
                         StudyLogInfo study) {
        // The caller's priority replaces the type's default, while the level still comes from the
        // event type.
        super(ident, type, priority, type.getLevel(), userId, sessionId, study);
    }
}
