/*
 * Checked exception carrying two texts: the user message, also passed to Exception as its detail
 * message, and a separate log message, each read through its getter.
 */
package com.calretro.pacs.services.settings.service.toolbox;

import java.io.Serializable;

public class DeviceSettingException extends Exception implements Serializable {
	private static final long serialVersionUID = 1L;
	
	protected String messageToUser;
	protected String messageToLog;

	public DeviceSettingException(String user, String log) {
		super(user);
		this.messageToUser = user;
		this.messageToLog = log;
	}
	
	public String getMessageToUser() {
		return messageToUser;
	}

	public String getMessageToLog() {
		return messageToLog;
	}

}
