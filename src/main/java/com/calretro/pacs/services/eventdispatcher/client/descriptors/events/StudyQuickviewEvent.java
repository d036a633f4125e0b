/*
 * Records that a user opened a quickview of a study, always at LEVEL.STUDY, with a text naming the
 * modality and study date but not the patient.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LEVEL;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;

/**
 * Event for when a quickview of a study is opened.
 * 
 */
public class StudyQuickviewEvent extends LoggedStudyEvent {

    private static final long serialVersionUID = 1L;
    
    public StudyQuickviewEvent() {
	    super();
	    //NOP - Used for serialization (DTO)
	}

    /**
     * Constructor.
     * @param type
     * @param userId
     * @param sessionId
     */
    protected StudyQuickviewEvent(String ident, EventType type, LEVEL level, String userId, String sessionId, StudyLogInfo study) {
        super(ident, type, userId, sessionId, study);
        // Replaces the level stored by the base constructor with the given level's name.
        this.level = level.getName();
    }
   
    public static StudyQuickviewEvent createQuickviewEvent(String ident, String userId, String sessionId, StudyLogInfo study) {
        StudyQuickviewEvent event = new StudyQuickviewEvent(ident, EventType.STUDY_QUICKVIEW, LEVEL.STUDY, userId, sessionId, study);
        
        // The date is wrapped in brackets after a leading space, and a null study date becomes "
        // [null]"; unlike the other study events here, no partial-message fragment is added.
        String studyDateMsg = " [" + study.getStudyDate() + "]";
        
		event.setInformation(userId + " opened a quickview of " + getModalityMessage(study.getModality()) + studyDateMsg);
		return event;
    }
}
