/*
 * Trigger event fixed to STUDY_UPDATE that records which update kinds it fires on.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices.ws;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class StudyUpdateTriggerEvent extends TriggerEvent implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * HashSet gives no iteration order, unlike the TreeSets in the other events. Repeats are
	 * dropped silently because addStudyUpdateType discards add's result.
	 */
	Set<StudyUpdateType> updateTypes = new HashSet<StudyUpdateType>();
	
	public StudyUpdateTriggerEvent() {
			super(WSEventType.STUDY_UPDATE);
	}

	public Set<StudyUpdateType> getUpdateTypes() {
		return updateTypes;
	}

	public void addStudyUpdateType(StudyUpdateType studyUpdateType) {
		updateTypes.add(studyUpdateType);
	}
}
