/*
 * A StudyStatus trigger event carrying a set of integer status values.
 */
package com.calretro.pacs.services.settings.client.descriptors.devices.ws;

import java.io.Serializable;
import java.util.Set;
import java.util.TreeSet;

public class StudyStatusTriggerEvent extends TriggerEvent implements
        Serializable {

	private static final long serialVersionUID = 1L;
	
	Set<Integer> statusValues = new TreeSet<Integer>();
	
	public StudyStatusTriggerEvent() {
		super(WSEventType.StudyStatus);
	}

	/**
	 * The int is boxed into a sorted set, so adding 5, 2, 5 leaves {2, 5} and the third call
	 * returns false.
	 */
	public boolean addStatusValue(int status) {
		return statusValues.add(status);
	}
	
	public Set<Integer> getStatusValues() {
		return statusValues;
	}

}
