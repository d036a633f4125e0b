/*
 * Builds the log event recorded when an action runs for a study newly added to a user's list,
 * typed STUDY_ACTION_RUNNING and carrying a readable information line.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;

public class StudyActionRunningEvent extends LoggedStudyEvent {

    private static final long serialVersionUID = 1L;
    /**
     * Sets nothing itself; the factory below is the path that fills server, type, user, session
     * and study.
     */
    public StudyActionRunningEvent() {
    }

    protected StudyActionRunningEvent(String server, String userId, String sessionId, StudyLogInfo study) {
        super(server, EventType.STUDY_ACTION_RUNNING, userId, sessionId, study);
    }
    
    public static StudyActionRunningEvent createActionRunningEvent(String server, String userId, String sessionId, StudyLogInfo study, String actionName, String listUserName, String listName) {
        StudyActionRunningEvent storeCmpEvent = new StudyActionRunningEvent(server, userId, sessionId, study);
        // With actionName "Export", listUserName "ann" and listName "Today", this gives: Running
        // Export for ann's "Today" list with new study: followed by the study UID; study must not
        // be null.
        String logString = "Running " + actionName + " for " + listUserName + "'s \"" + listName + "\" list with new study: " + study.getStudyUid();
        
        storeCmpEvent.setInformation(logString);
        return storeCmpEvent;
    }  
}
