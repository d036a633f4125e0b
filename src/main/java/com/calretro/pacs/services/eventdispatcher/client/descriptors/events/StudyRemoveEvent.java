/*
 * Builds logged study events for removals: obsoleting, invalidating or deleting a study, deleting
 * series, and deletions made to free space. Each static factory fixes the event type and level and
 * passes everything else unchanged to the protected constructor. It then sets the information
 * text. The first four factories keep caller text when it is given and otherwise compose it from
 * the user id, the partial-message fragment, a verb and the patient name.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LEVEL;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LogPriorities;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;

public class StudyRemoveEvent extends LoggedStudyEvent {
    private static final long serialVersionUID = 1L;

    public StudyRemoveEvent() {
        super();
    }

    /**
     * Protected, so instances come from the factories below, each of which pairs an event type
     * with a level before handing all values to the superclass.
     */
    protected StudyRemoveEvent(String ident, EventType type,
            LogPriorities priority, LEVEL level, String userId,
            String userSession, StudyLogInfo study) {
        super(ident, type, priority, level, userId, userSession, study);
    }

    public static StudyRemoveEvent createStudyObsoleteEvent(
            String ident,
            LogPriorities priority,
            String userId,
            String session,
            String information,
            StudyLogInfo study) {
        // When information is null the study is dereferenced below, so in that case study must be
        // non-null.
        StudyRemoveEvent sl = new StudyRemoveEvent(ident, EventType.STUDY_OBSOLETE, priority,
                LEVEL.STUDY, userId, session, study);
        // Only null selects the generated text; any non-null value, even an empty string, is
        // stored as given.
        if(information == null) {
            // Falls back to the raw patient name only when the display name is null, so an empty
            // display name is still used.
            String displayPName = study.getDisplayPatientName() == null ? study.getPatientName() : study.getDisplayPatientName();
            // For userId admin and display name Doe^Jane, the text is admin, then whatever
            // getPartialMessage returns for the study's partial value, then " obsoleted Doe^Jane".
            sl.setInformation(userId +
                              getPartialMessage(study.getPartial()) +
                              " obsoleted " +
                              displayPName);
        } else {
            sl.setInformation(information);
        }
        return sl;
    }
    
    public static StudyRemoveEvent createStudyInvalidateEvent(
            String ident,
            LogPriorities priority,
            String userId,
            String session,
            String information,
            StudyLogInfo study) {
        // Same construction as the obsolete factory except for the type and the verb
        // "invalidated".
        StudyRemoveEvent sl = new StudyRemoveEvent(ident, EventType.STUDY_INVALIDATE, priority,
                LEVEL.STUDY, userId, session, study);
        if(information == null) {
            String displayPName = study.getDisplayPatientName() == null ? study.getPatientName() : study.getDisplayPatientName();
            sl.setInformation(userId +
                              getPartialMessage(study.getPartial()) +
                              " invalidated " +
                              displayPName);
        } else {
            sl.setInformation(information);
        }
        return sl;
    }
    
    public static StudyRemoveEvent createStudyDeleteEvent(
            String ident,
            LogPriorities priority,
            String userId,
            String session,
            String information,
            StudyLogInfo study) {
        // Same as the other study-level factories, with the verb "deleted".
        StudyRemoveEvent sl = new StudyRemoveEvent(ident, EventType.STUDY_DELETE, priority,
                LEVEL.STUDY, userId, session, study);
        if(information == null) {
            String displayPName = study.getDisplayPatientName() == null ? study.getPatientName() : study.getDisplayPatientName();
            sl.setInformation(userId +
                              getPartialMessage(study.getPartial()) +
                              " deleted " +
                              displayPName);
        } else {
            sl.setInformation(information);
        }
        return sl;
    }
    
    public static StudyRemoveEvent createSeriesDeleteEvent(
            String ident,
            LogPriorities priority,
            String userId,
            String session,
            String information,
            StudyLogInfo study) {
        // Uses LEVEL.OBJECT instead of STUDY, yet the generated text matches
        // createStudyDeleteEvent word for word, so only the type and level tell series deletion
        // apart.
        StudyRemoveEvent sl = new StudyRemoveEvent(ident, EventType.STUDY_SERIES_DELETE,
                priority, LEVEL.OBJECT, userId, session, study);
        if(information == null) {
            String displayPName = study.getDisplayPatientName() == null ? study.getPatientName() : study.getDisplayPatientName();
            sl.setInformation(userId +
                              getPartialMessage(study.getPartial()) +
                              " deleted " +
                              displayPName);
        } else {
            sl.setInformation(information);
        }
        return sl;
    }
    
    public static StudyRemoveEvent createMakeSpaceDeleteEvent(
            String ident,
            StudyLogInfo study,
            int size) {
        // No user or session is involved, and the priority is fixed at INFO whatever the caller's
        // context.
        StudyRemoveEvent sl = new StudyRemoveEvent(ident, EventType.MAKESPACETASK_DELETE,
                LogPriorities.INFO, LEVEL.STUDY, null, null, study);
        // Uses the raw patient name, not the display name, and prints size exactly as passed with
        // a KB suffix. For example, size 2048 gives "Delete Doe^Jane Size:2048KB".
        sl.setInformation("Delete " +
                          study.getPatientName() +
                          " Size:" + size + "KB");
        return sl;
    }
}
