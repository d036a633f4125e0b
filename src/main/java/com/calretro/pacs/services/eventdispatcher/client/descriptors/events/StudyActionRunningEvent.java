/*
 * Builds the event logged when an action runs against a study newly added to a user's list, with
 * the STUDY_ACTION_RUNNING type fixed by the protected constructor.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;

public class StudyActionRunningEvent extends LoggedStudyEvent {

    private static final long serialVersionUID = 1L;

    public StudyActionRunningEvent() {
        
    }
    
    protected StudyActionRunningEvent(String ident, String userId, String sessionId, StudyLogInfo study) {
        super(ident, EventType.STUDY_ACTION_RUNNING, userId, sessionId, study);
    }
    
    public static StudyActionRunningEvent createActionRunningEvent(String ident, String userId, String sessionId, StudyLogInfo study,
                                                                           String action, String listUser, String listName){
        StudyActionRunningEvent event = new StudyActionRunningEvent(ident, userId, sessionId, study);        
        // With action "Forward", listUser "u1" and listName "Daily" this gives: Running Forward
        // for u1's "Daily" list with new study: then the study UID; study must be non-null.
        String message = "Running " + action + " for " + listUser + "'s \"" + listName + "\" list with new study: " + study.getStudyUid();
        event.setInformation(message);
        // The same STAT change, Final to Preliminary, is appended for every event, whatever the
        // study passed in.
        event.appendChangedValue("STAT", "Final", "Preliminary");       
        return event;
        
    }
}
