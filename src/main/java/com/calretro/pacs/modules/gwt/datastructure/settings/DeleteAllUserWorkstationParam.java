package com.calretro.pacs.modules.gwt.datastructure.settings;

import java.io.Serializable;

/**
 * Button parameters carrying the confirmation text for removing every user workstation record.
 */
public class DeleteAllUserWorkstationParam implements ButtonParamInterface, Serializable {
	private static final long serialVersionUID = 1L;
	private String confirmMessage;

	public DeleteAllUserWorkstationParam() {
	}

	public DeleteAllUserWorkstationParam(String confirmMessage) {
		this.confirmMessage = confirmMessage;
	}

	public String getConfirmMessage() {
		return confirmMessage;
	}
}
