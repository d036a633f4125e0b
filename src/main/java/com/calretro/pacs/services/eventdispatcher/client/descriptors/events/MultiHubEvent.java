/*
 * Study events raised for multi-hub operations. They are built either through the plain base
 * constructor or with an explicit priority, in which case the level comes from type.getLevel().
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LogPriorities;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;

public class MultiHubEvent extends LoggedStudyEvent {

    private static final long serialVersionUID = 1L;

	public MultiHubEvent() {
	    super();
	    //NOP - Used for serialization (DTO)
	}
	
	public MultiHubEvent(String ident, EventType type, String userId, String sessionId, StudyLogInfo study) {
		super(ident, type, userId, sessionId, study);
	}

	public MultiHubEvent(String ident, EventType type, LogPriorities priority, String userId, String sessionId, StudyLogInfo study) {
		// type must not be null here, because getLevel is called on it while the arguments to the
		// base constructor are evaluated.
		super(ident, type, priority, type.getLevel(), userId, sessionId, study);
	}

}
