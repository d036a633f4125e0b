/*
 * Creates the log event written when a user opens a study in the web viewer, with text naming only
 * the user.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;

/**
 * Logs when a study is opened using webviewer.
 */
public class StudyWebViewEvent extends LoggedStudyEvent {
    private static final long serialVersionUID = 1L;

    public StudyWebViewEvent() {
        super();
    }
    
    protected StudyWebViewEvent(String ident, EventType type,
            String userId, String userSession,
            StudyLogInfo study) {
        super(ident, type, userId, userSession, study);
    }
    
    public static StudyWebViewEvent createWebViewEvent(
            String ident,
            String userId,
            String session,
            StudyLogInfo study) {
        // The factory always passes STUDY_WEBVIEWER, although the protected constructor accepts
        // any type.
        StudyWebViewEvent sl = new StudyWebViewEvent(ident, EventType.STUDY_WEBVIEWER,
                userId, session, study);
        // The patient is not in the text; the study is carried only in the event's study data.
        sl.setInformation(userId +
                          " opened study with webviewer");
        return sl;
    }
    
}
