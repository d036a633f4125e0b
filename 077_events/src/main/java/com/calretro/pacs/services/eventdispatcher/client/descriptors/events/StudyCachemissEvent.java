/*
 * Builds a study event for a cache miss seen while opening a study, through a static factory that
 * sets the event type and message.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;

public class StudyCachemissEvent extends LoggedStudyEvent {


    private static final long serialVersionUID = 1L;

    protected StudyCachemissEvent() {

    }

    private StudyCachemissEvent(String ident, EventType eventType, String userIdent, String sessionId, StudyLogInfo study) {
        super(ident, eventType, userIdent, sessionId, study);

    }


    public static StudyCachemissEvent createStudyCachemissLog(String ident, String userIdent, String sessionId, StudyLogInfo si) {


        // The event is given si.createClone() rather than si itself, while the message below is
        // built from the original si, which must be non-null.
        StudyCachemissEvent logEvent = new StudyCachemissEvent(ident, EventType.STUDY_CACHEMISS, userIdent, sessionId, si.createClone());

        // The modality text is appended straight after the patient name with no separator added
        // here.
        String modality = getModalityMessage(si.getModality());
        logEvent.setInformation(userIdent + " found cache miss when opening " + si.getDisplayPatientName() + modality);

        return logEvent;
    }

}
