/*
 * Extends the checkbox setting with a check message and a dupContacts flag, both fixed at
 * construction; the ServerSetting goes to the checkbox parent.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import java.io.Serializable;

// a checkbox setting carrying a confirmation message
public class SettingPermitDupContacts extends SettingCheckBox implements Serializable {
	private static final long serialVersionUID = 1L;
	private String checkMessage;
	private boolean dupContacts;
		
    protected SettingPermitDupContacts() { }

    public SettingPermitDupContacts(ServerSetting ss, String checkMessage, boolean dupContacts) {
        super(ss);
        this.checkMessage = checkMessage;
        this.dupContacts = dupContacts;
    }

    public String getCheckMessage() {
		return checkMessage;
	}
	
	public boolean isDupContacts() {
		return dupContacts;
	}
}
