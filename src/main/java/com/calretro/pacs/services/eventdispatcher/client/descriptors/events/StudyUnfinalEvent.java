/*
 * Logs an attempt to take a study out of its final state. Success and failure share one type and
 * differ in the result text and the recorded status change.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;

public class StudyUnfinalEvent extends LoggedStudyEvent {

	private static final long serialVersionUID = 1L;
	
	public StudyUnfinalEvent() {
        super();
    }
	
	/**
	 * The event type is always STUDY_UNFINAL; the result is carried only in the information text.
	 */
	protected StudyUnfinalEvent(String ident, String userId, String session, StudyLogInfo study) {
		super(ident, EventType.STUDY_UNFINAL, userId, session, study);
	}

	public static StudyUnfinalEvent createSuccessfulUnfinalEvent(String ident,
			String userId, String session, StudyLogInfo study, String reason) {
		StudyUnfinalEvent sl = new StudyUnfinalEvent(ident, userId, session, study);
		String message = "Result:SUCCEEDED; Reason:" + reason;
        sl.setInformation(message);
        // Only the successful variant appends a changed value for STAT with Final and Preliminary;
        // the failed variant records none.
        sl.appendChangedValue("STAT", "Final", "Preliminary");
        return sl;
	}
	
	public static StudyUnfinalEvent createFailedUnfinalEvent(String ident,
			String userId, String session, StudyLogInfo study, String reason) {
		StudyUnfinalEvent sl = new StudyUnfinalEvent(ident, userId, session, study);
		// A null reason yields "Result:FAILED; Reason:null".
		String message = "Result:FAILED; Reason:" + reason;
        sl.setInformation(message);
        return sl;
	}
}
