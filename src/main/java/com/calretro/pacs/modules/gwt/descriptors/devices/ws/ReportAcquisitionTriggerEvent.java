/*
 * Trigger event fixed to REPORT_ACQUISITION that holds an ordered list of Status values to match.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices.ws;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class ReportAcquisitionTriggerEvent extends TriggerEvent implements Serializable{

	private static final long serialVersionUID = 1L;

	List<Status> statusList = new LinkedList<Status>();
	
	public ReportAcquisitionTriggerEvent() {
		super(WSEventType.REPORT_ACQUISITION);
	}
	
	/**
	 * Replaces the list with the given elements, keeping their order and duplicates, and always
	 * returns true. A null collection throws only after the old list has been cleared.
	 */
	public boolean setStatusValues(Collection<Status> statusList) {
		this.statusList.clear();
		this.statusList.addAll(statusList);
		return true;
		
	}

	public List<Status> getStatusValues() {
		return statusList;
	}

	
}
