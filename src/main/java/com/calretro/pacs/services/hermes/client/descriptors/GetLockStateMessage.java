/*
 * Request message of type GETLOCKSTATE keyed by one study UID. The LockState answer is stored
 * through setResult and stays null until then.
 */
package com.calretro.pacs.services.hermes.client.descriptors;

import com.calretro.pacs.modules.gwt.descriptors.akac.LockState;

public class GetLockStateMessage extends HermesMessage {

	private static final long serialVersionUID = 1L;

	private String studyUID;
	private LockState result;

	/**
	 * Leaves studyUID and result null, and passes no request type to the superclass.
	 */
	public GetLockStateMessage() {
	}

	public GetLockStateMessage(String studyUID) {
		super(HermesRequestType.GETLOCKSTATE);
		this.studyUID = studyUID;
	}

	public String getStudyUID() {
		return studyUID;
	}

	public void setResult(LockState ls) {
		result = ls;
	}
	public LockState getResult() {
		return result;
	}

	@Override
	public String toString() {
		return super.toString() + "_{_" + studyUID + "_}";
	}
}
