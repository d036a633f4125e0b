/*
 * Describes a setting that carries a new password string next to the id kept by SettingType.
 */
package com.calretro.pacs.services.settings.client.descriptors.settings;

import java.io.Serializable;

public class SettingNewPassword extends SettingType implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until setNewPassword is called.
	 */
	private String newPassword;

    public SettingNewPassword() {
    }

	public SettingNewPassword(String id) {
		super(id);
	}
	
	public String getNewPassword() {
		return newPassword;
	}
	
	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}
}
