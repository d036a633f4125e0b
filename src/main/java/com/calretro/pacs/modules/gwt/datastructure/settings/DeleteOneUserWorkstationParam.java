/*
 * Button parameter that carries a confirmation message and a user id, both held as plain strings
 * and read and written through bean-style getters and setters.
 */
package com.calretro.pacs.modules.gwt.datastructure.settings;

import java.io.Serializable;

public class DeleteOneUserWorkstationParam implements ButtonParamInterface, Serializable {
	private static final long serialVersionUID = 1L;

	private String confirmMessage;
	private String userId;
	
	/**
	 * Leaves both fields null until the setters are called.
	 */
	public DeleteOneUserWorkstationParam() {
	}
	
	public DeleteOneUserWorkstationParam(String confirmMessage, String userId) {
		super();
		this.confirmMessage = confirmMessage;
		this.userId = userId;
	}

	public String getConfirmMessage() {
		return confirmMessage;
	}
	public void setConfirmMessage(String confirmMessage) {
		this.confirmMessage = confirmMessage;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
