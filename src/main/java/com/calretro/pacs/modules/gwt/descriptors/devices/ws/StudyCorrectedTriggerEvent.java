/*
 * Trigger event fixed to STUDY_CORRECTED that records which correction kinds it fires on.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices.ws;

import java.io.Serializable;
import java.util.Set;
import java.util.TreeSet;

public class StudyCorrectedTriggerEvent extends TriggerEvent implements Serializable {

	
	private static final long serialVersionUID = 1L;

	/**
	 * TreeSet orders values as AUTO, LATE, MANUAL; a repeat makes addCorrectionType return false,
	 * and null throws.
	 */
	Set<CorrectionType> typeValues = new TreeSet<CorrectionType>();

	public StudyCorrectedTriggerEvent() {
		super(WSEventType.STUDY_CORRECTED);
	}

	public boolean addCorrectionType(CorrectionType type) {
		return typeValues.add(type);
	}

	public Set<CorrectionType> getCorrectionTypes() {
		return typeValues;
	}

	
}
