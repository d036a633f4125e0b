/*
 * Trigger event fixed to STUDY_STATUS that records the numeric study statuses it fires on.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices.ws;

import java.io.Serializable;
import java.util.Set;
import java.util.TreeSet;

public class StudyStatusTriggerEvent extends TriggerEvent implements Serializable  {

	private static final long serialVersionUID = 1L;
	/**
	 * TreeSet keeps the numbers ascending with no repeats; add returns false for a repeat.
	 */
	Set<Integer> statusValues = new TreeSet<Integer>();

	public StudyStatusTriggerEvent() {
		super(WSEventType.STUDY_STATUS);
	}

	public boolean addStatusValue(int status) {
		return statusValues.add(status);
	}

	public Set<Integer> getStatusValues() {
		return statusValues;
	}

	

}
