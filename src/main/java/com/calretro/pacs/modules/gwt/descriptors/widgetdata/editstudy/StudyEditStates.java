/*
 * Serializable holder pairing a map of LockState values keyed by string with a multiple-mount
 * flag; both fields are set and read independently.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.editstudy;

import com.calretro.pacs.modules.gwt.descriptors.akac.LockState;

import java.io.Serializable;
import java.util.Map;

public class StudyEditStates implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Stays null until setLockStates is called, so getLockStates can return null.
	 */
	private Map<String, LockState> lockStates = null;
	/**
	 * Defaults to false until setMultipleMount is called.
	 */
	private boolean isMultipleMount = false;
	
	public Map<String, LockState> getLockStates() {
		return lockStates;
	}
	public void setLockStates(Map<String, LockState> lockStates) {
		this.lockStates = lockStates;
	}
	public boolean isMultipleMount() {
		return isMultipleMount;
	}
	public void setMultipleMount(boolean isMultipleMount) {
		this.isMultipleMount = isMultipleMount;
	}
}
