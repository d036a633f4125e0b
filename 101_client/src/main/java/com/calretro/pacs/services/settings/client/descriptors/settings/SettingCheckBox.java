/*
 * A boolean setting whose setValue also writes "true" or "false" as the inherited string value.
 */
package com.calretro.pacs.services.settings.client.descriptors.settings;

import java.io.Serializable;

public class SettingCheckBox extends SettingType implements Serializable {

	private boolean value;
	
	public SettingCheckBox() {
		
	}
	
	public SettingCheckBox(String locId) {
		super(locId);
	}
	
	public boolean getValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
		// Until setValue runs, the string form stays unset.
		setStringValue(value ? "true" : "false");
	}
	
	
}
