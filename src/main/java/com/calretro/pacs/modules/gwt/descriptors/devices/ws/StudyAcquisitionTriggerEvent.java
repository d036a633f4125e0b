/*
 * Trigger event fixed to STUDY_ACQUISITION that records which acquisition kinds it fires on.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices.ws;

import java.io.Serializable;
import java.util.Set;
import java.util.TreeSet;

public class StudyAcquisitionTriggerEvent extends TriggerEvent implements Serializable {

	
	private static final long serialVersionUID = 1L;
	
	/**
	 * TreeSet orders types by declaration (ORDER, ACQUIRE, IMPORT, RETRIEVE) and rejects repeats
	 * and null.
	 */
	Set<AcquisitionType> acqTypeValues = new TreeSet<AcquisitionType>();

	public StudyAcquisitionTriggerEvent() {
		super(WSEventType.STUDY_ACQUISITION);
	}

	public boolean addAcquisitionType(AcquisitionType acqType) {
		return acqTypeValues.add(acqType);
	}

	public Set<AcquisitionType> getAcquisitionTypes() {
		return acqTypeValues;
	}
	
	
	
}
