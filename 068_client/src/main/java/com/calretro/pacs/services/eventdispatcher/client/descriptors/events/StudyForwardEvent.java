/*
 * Creates study-level events recording that a user forwarded a study. A successful forward is
 * logged at INFO priority and a failed one at ERROR priority, both under the STUDY_FORWARD type.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LEVEL;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LogPriorities;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;

/**
 * Event for forwarding a study.
 *
 *
 */
public class StudyForwardEvent extends LoggedStudyEvent {

    private static final long serialVersionUID = 1L;
    
    public StudyForwardEvent() {
	    super();
	    //NOP - Used for serialization (DTO)
	}

    /**
     * Constructor.
     * @param type
     * @param userId
     * @param sessionId
     */
    private StudyForwardEvent(String ident, EventType type, LogPriorities priority, LEVEL level, String userId, String sessionId, StudyLogInfo study) {
        // Private, so the two factories are the only way to build a populated instance; both fix
        // LEVEL.STUDY.
        super(ident, type, priority, level, userId, sessionId, study);
    }
    
    /**
     *  Convenience factory method that sets information
     */
    public static StudyForwardEvent createForwardOkEvent(String ident, String userId, String sessionId, StudyLogInfo study) {
    	StudyForwardEvent event = new StudyForwardEvent(ident, EventType.STUDY_FORWARD, LogPriorities.INFO, LEVEL.STUDY, userId, sessionId, study);
        // study must not be null, because its partial flag, display name and modality are read
        // here; the inherited helpers supply the partial and modality fragments around the fixed
        // words.
        event.setInformation(userId + getPartialMessage(study.getPartial()) + " forwarded " + study.getDisplayPatientName() + getModalityMessage(study.getModality()));
    	return event;
    }

    /**
     *  Convenience factory method that sets information
     */
    public static StudyForwardEvent createForwardErrorEvent(String ident, String userId, String sessionId, StudyLogInfo study, String error) {
    	StudyForwardEvent event = new StudyForwardEvent(ident, EventType.STUDY_FORWARD, LogPriorities.ERROR, LEVEL.STUDY, userId, sessionId, study);
        // The error follows "ERROR:" with no space, so error "timeout" ends the text with
        // "ERROR:timeout"; a null error appears as "null".
        event.setInformation(userId + getPartialMessage(study.getPartial()) + " tried to forward " + study.getDisplayPatientName() + getModalityMessage(study.getModality()) + " ERROR:" + error);
    	return event;
    }

}
