/*
 * Creates the log event for a user changing a study's report, with text naming the user, patient,
 * modality and display status.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LEVEL;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;

public class StudyReportEvent extends LoggedStudyEvent {
    private static final long serialVersionUID = 1L;

    public StudyReportEvent() {
        super();
    }
    
    protected StudyReportEvent(String ident, EventType type,
            LEVEL level, String userId, String userSession,
            StudyLogInfo study) {
        // This superclass constructor takes no level, so the level's name is set afterwards; level
        // must be non-null.
        super(ident, type, userId, userSession, study);
        this.level = level.getName();
    }
    
    public static StudyReportEvent createReportEvent(
            String ident,
            String userId,
            String session,
            StudyLogInfo study) {
        StudyReportEvent sl = new StudyReportEvent(ident, EventType.STUDY_REPORT,
                LEVEL.STUDY, userId, session, study);
        // A display status S becomes " [S]" at the end of the text.
        String statusMsg = " [" + study.getDisplayStatus() + "]";
        // Unlike the removal events, this uses the display name with no fallback to the raw
        // patient name, so a null display name prints as "null".
        sl.setInformation(userId +
                          " changed the report of " +
                          study.getDisplayPatientName() +
                          getModalityMessage(study.getModality()) +
                          statusMsg);
        return sl;
    }
}
