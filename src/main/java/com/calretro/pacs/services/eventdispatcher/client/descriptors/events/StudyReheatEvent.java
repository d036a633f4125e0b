/*
 * Builds log events for reheating a whole study and for reheating one image, with success and
 * failure variants. Each factory picks the EventType, hands a clone of the StudyLogInfo to the
 * LoggedStudyEvent constructor and sets a readable information line. The full constructor is
 * private, so only these factories can choose the type.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;

public class StudyReheatEvent extends LoggedStudyEvent {

    private static final long serialVersionUID = 1L;

    /**
     * Leaves every field unset and is reachable only from subclasses and this package.
     */
    protected StudyReheatEvent() {
    }

    private StudyReheatEvent(String serverName, EventType type, String userId, String sessionId, StudyLogInfo study) {
        super(serverName, type, userId, sessionId, study);
    }
    
    public static StudyReheatEvent createStudyReheatLog(String serverName, String userId, String sessionId, StudyLogInfo study) {
        // The event receives study.createClone(), not study itself, while the message below reads
        // from the original object.
        StudyReheatEvent importEvent = new StudyReheatEvent(serverName, EventType.STUDY_REHEAT, userId, sessionId, study.createClone());
        // User, patient display name, then whatever getModalityMessage returns for the study's
        // modality.
        importEvent.setInformation(userId + " reheating " + study.getDisplayPatientName() + getModalityMessage(study.getModality()));
        return importEvent;
    }   
    
    public static StudyReheatEvent createObjectReheatSuccessLog(String serverName, String userId, String sessionId, StudyLogInfo study) {
        StudyReheatEvent importEvent = new StudyReheatEvent(serverName, EventType.STUDY_REHEAT_OBJECT, userId, sessionId, study.createClone());
        // Names the image file instead of the patient.
        importEvent.setInformation(userId + " reheating image " + study.getFilename());
        return importEvent;
    }  
    
    public static StudyReheatEvent createObjectReheatFailedLog(String serverName, String userId, String sessionId, StudyLogInfo study) {
        StudyReheatEvent importEvent = new StudyReheatEvent(serverName, EventType.STUDY_REHEAT_OBJECT_FAILED, userId, sessionId, study.createClone());
        // Matches the success text with " failed" appended; only this suffix and the event type
        // differ.
        importEvent.setInformation(userId + " reheating image " + study.getFilename() + " failed");
        return importEvent;
    }   
}
