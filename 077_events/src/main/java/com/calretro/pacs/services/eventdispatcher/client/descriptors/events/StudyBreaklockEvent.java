/*
 * Builds a study event that records one user breaking another's lock on a study, with a readable
 * message naming both users. Callers use the static factory, which fixes the event type and level
 * before filling in the text.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LEVEL;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;

public class StudyBreaklockEvent extends LoggedStudyEvent {
    private static final long serialVersionUID = 1L;



    public StudyBreaklockEvent() {

    }


    protected StudyBreaklockEvent(String ident, EventType eventType, LEVEL level, String userIdent, String sessionId, StudyLogInfo study) {
        super(ident, eventType, userIdent, sessionId, study);
        // The level is stored by name in the inherited field, because the superclass constructor
        // takes no level argument.
        this.level = level.getName();

    }


    public static StudyBreaklockEvent createBreaklockEvent(String ident, String userIdent, String sessionId, StudyLogInfo study, String oldLocker) {
        StudyBreaklockEvent brk = new StudyBreaklockEvent(ident, EventType.STUDY_BREAKLOCK, LEVEL.STUDY, userIdent, sessionId, study);
        // A null previous locker is written as "unknown" rather than "null"; study must be
        // non-null because its UID is read here.
        String info = userIdent + " broke the lock of " + study.getStudyUid() + " Old locker was: " + (oldLocker == null ? "unknown" : oldLocker);
        brk.setInformation(info);
        return brk;
    }


}
