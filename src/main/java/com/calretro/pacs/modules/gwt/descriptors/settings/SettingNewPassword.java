/*
 * Carries a new password value under a setting id; the value stays null until setNewPassword is
 * called.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import java.io.Serializable;

public class SettingNewPassword extends SettingType implements Serializable {
	private static final long serialVersionUID = 1L;
	private String newPassword;	
	
    protected SettingNewPassword() { }
    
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
