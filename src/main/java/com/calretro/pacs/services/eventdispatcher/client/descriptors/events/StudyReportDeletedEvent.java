/*
 * Records a study report deletion whose priority and text depend on whether an error accompanied
 * it.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LogPriorities;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;

/**
 * Logs deletion of a study report.
 */
public class StudyReportDeletedEvent extends LoggedStudyEvent {
    private static final long serialVersionUID = 1L;

    public StudyReportDeletedEvent() {
        super();
    }
    
    public StudyReportDeletedEvent(String ident, String userId,
            String userSession, StudyLogInfo study,
            String reason, String error) {
        // The type is fixed here. Priority and information are then written straight into
        // inherited fields, after the super call.
        super(ident, EventType.STUDY_REPORT_DELETED, userId, userSession, study);
        StringBuilder message = new StringBuilder();
        message.append("Reason: ").append(reason);
        // A null error gives INFO and "Reason: r". A non-null error gives ERROR and "Reason: r;
        // Error: e". A null reason is appended as the text "null".
        if (error == null) {
            priority = LogPriorities.INFO;
        } else {
            priority = LogPriorities.ERROR;
            message.append("; Error: ").append(error);
        }
        information = message.toString();
    }
}
