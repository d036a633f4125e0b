/*
 * Records that a user edited or merged study data, at a level the caller chooses instead of a
 * fixed one. The constructor stores the level's name after the base constructor runs. The two
 * factories differ only in EventType, STUDY_MERGE or STUDY_EDIT.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LEVEL;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;

/**
 * Event for when the study is edited or merged.
 *
 *
 */
public class StudyEditEvent extends LoggedStudyEvent {

    private static final long serialVersionUID = 1L;
    
    public StudyEditEvent() {
	    super();
	    //NOP - Used for serialization (DTO)
	}

    /**
     * Constructor.
     * @param type
     * @param userId
     * @param sessionId
     */
    protected StudyEditEvent(String ident, EventType type, LEVEL level, String userId, String sessionId, StudyLogInfo study) {
        super(ident, type, userId, sessionId, study);
        // Runs after super, so it replaces whatever level the base constructor stored; a null
        // level throws here.
        this.level = level.getName();
    }
   
    /**
     *	Convenience factory method that sets information
     */
    public static StudyEditEvent createMergeEvent(String ident, LEVEL level, String userId, String sessionId, StudyLogInfo study) {
    	StudyEditEvent event = new StudyEditEvent(ident, EventType.STUDY_MERGE, level, userId, sessionId, study);
        // The merge text also says "edited", just as the edit text does, so only the type
        // separates merges from edits in a log; both give "u1 edited ..." for the same study.
        event.setInformation(userId + getPartialMessage(study.getPartial()) + " edited " + study.getDisplayPatientName() + getModalityMessage(study.getModality()));
    	return event;
    }
    
    /**
     *  Convenience factory method that sets information
     */
    public static StudyEditEvent createEditEvent(String ident, LEVEL level, String userId, String sessionId, StudyLogInfo study) {
    	StudyEditEvent event = new StudyEditEvent(ident, EventType.STUDY_EDIT, level, userId, sessionId, study);
        event.setInformation(userId + getPartialMessage(study.getPartial()) + " edited " + study.getDisplayPatientName() + getModalityMessage(study.getModality()));
    	return event;
    }

}
