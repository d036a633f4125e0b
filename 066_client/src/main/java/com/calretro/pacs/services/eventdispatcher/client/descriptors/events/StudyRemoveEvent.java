/*
 * Builds log events for obsoleting, invalidating or deleting a study and for deleting series, all
 * passing through LoggedStudyEvent with a study description. Each factory picks the event type and
 * level. It then either stores the caller's information text or composes one from the user id, the
 * text getPartialMessage returns for study.getPartial(), a verb and the patient name. The four
 * factories differ only in type, level and verb.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LEVEL;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LogPriorities;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;

/**
 * Information about an obsoleted, invalidated or deleted study or a deleted series
 *
 */
public class StudyRemoveEvent extends LoggedStudyEvent{
	
	private static final long serialVersionUID = 1L;

	
	/**
	 * No arg constructor 
	 */
	public StudyRemoveEvent() {
		// Leaves the fields at their defaults; the factories below fill them.
		super();
	}
	
	/**
	 * @param ident
	 * @param type
	 * @param priority
	 * @param level
	 * @param userId
	 * @param study
	 */
	protected StudyRemoveEvent(String ident, EventType type, LogPriorities priority, LEVEL level, String userId, StudyLogInfo study) {
		super(ident, type, priority, level, userId, study);
	}
	/**
	 * 
	 * @param ident
	 * @param priority
	 * @param userId
	 * @param information
	 * @param study
	 * @return
	 */
	public static StudyRemoveEvent createStudyObsoleteEvent(String ident, LogPriorities priority, String userId, String information,
	        StudyLogInfo study){

		// Priority comes from the caller rather than from STUDY_OBSOLETE, and the level is fixed
		// at STUDY.
		final StudyRemoveEvent event = new StudyRemoveEvent(ident, EventType.STUDY_OBSOLETE, priority, LEVEL.STUDY , userId, study);

		// Only this branch reads study, so study must be non-null whenever information is null.
		if(information == null){
			// Prefers the display name and falls back to the plain patient name. With display name
			// null, patient name "P1" and user "admin", the text is "admin", then the partial
			// fragment, then " obsoleted P1".
			final String displayPName = (study.getDisplayPatientName() == null) ? study.getPatientName() : study.getDisplayPatientName();
			event.setInformation(userId + getPartialMessage(study.getPartial()) + " obsoleted " + displayPName);
		}else{
			// Caller text is stored as given. A null cannot reach this line, because that case
			// takes the other branch.
			event.setInformation(information);
		}

	    return event;
    }
	/**
	 * 
	 * @param ident
	 * @param priority
	 * @param userId
	 * @param information
	 * @param study
	 * @return
	 */
	public static StudyRemoveEvent createStudyInvalidateEvent(String ident, LogPriorities priority, String userId, String information,
	        StudyLogInfo study){

		final StudyRemoveEvent event = new StudyRemoveEvent(ident, EventType.STUDY_INVALIDATE, priority, LEVEL.STUDY , userId, study);

		if(information == null){
			final String displayPName = (study.getDisplayPatientName() == null) ? study.getPatientName() : study.getDisplayPatientName();
			// Same composition as the obsolete case, with the verb "invalidated".
			event.setInformation(userId + getPartialMessage(study.getPartial()) + " invalidated " + displayPName);
		}else{
			event.setInformation(information);
		}

	    return event;
    }
	
	/**
	 * 
	 * @param ident
	 * @param priority
	 * @param userId
	 * @param information
	 * @param study
	 * @return
	 */
	public static StudyRemoveEvent createStudyDeleteEvent(String ident, LogPriorities priority, String userId, String information,
	        StudyLogInfo study){

		// Same pattern as above, and the level stays STUDY.
		final StudyRemoveEvent event = new StudyRemoveEvent(ident, EventType.STUDY_DELETE, priority, LEVEL.STUDY , userId, study);

		if(information == null){
			final String displayPName = (study.getDisplayPatientName() == null) ? study.getPatientName() : study.getDisplayPatientName();
			event.setInformation(userId + getPartialMessage(study.getPartial()) + " deleted " + displayPName);
		}else{
			event.setInformation(information);
		}

	    return event;
    }
	
	
	/**
	 * 
	 * @param ident
	 * @param priority
	 * @param userId
	 * @param information
	 * @param study
	 * @return
	 */
	public static StudyRemoveEvent createSeriesDeleteEvent(String ident, LogPriorities priority, String userId, String information,
	        StudyLogInfo study){

		// Series deletion logs at OBJECT level instead of STUDY, under its own event type.
		final StudyRemoveEvent event = new StudyRemoveEvent(ident, EventType.STUDY_SERIES_DELETE, priority, LEVEL.OBJECT , userId, study);

		if(information == null){
			final String displayPName = (study.getDisplayPatientName() == null) ? study.getPatientName() : study.getDisplayPatientName();
			// The composed text has the same form as a study deletion, "deleted" followed by the
			// patient name. Only the event type and level tell the two apart.
			event.setInformation(userId + getPartialMessage(study.getPartial()) + " deleted " + displayPName);
		}else{
			event.setInformation(information);
		}

	    return event;
    }

}
