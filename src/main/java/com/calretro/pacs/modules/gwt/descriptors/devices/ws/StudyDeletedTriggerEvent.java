/*
 * Trigger event fixed to STUDY_DELETED that records which delete modes it fires on.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices.ws;

import java.io.Serializable;
import java.util.Set;
import java.util.TreeSet;

public class StudyDeletedTriggerEvent extends TriggerEvent implements Serializable {
	private static final long serialVersionUID = 1L;
	Set<DeleteMode> deleteModes = new TreeSet<DeleteMode>();

	public StudyDeletedTriggerEvent() {
		super(WSEventType.STUDY_DELETED);
	}

	/**
	 * Adds a delete mode; the TreeSet keeps declaration order, returns false for a repeat and
	 * throws on null.
	 */
	public boolean addStatusValue(DeleteMode deleteMode) {
		return deleteModes.add(deleteMode);
	}

	public Set<DeleteMode> getDeleteModes() {
		return deleteModes;
	}

}
