/*
 * A string setting with a separate unit; setValue mirrors the value into the inherited string
 * value, while the unit is kept apart and never added to it.
 */
package com.calretro.pacs.services.settings.client.descriptors.settings;

import java.io.Serializable;

public class SettingColor extends SettingType implements Serializable {

	private String value;
	private String unit;

	public SettingColor() {
		
	}
	
	public SettingColor(String locId) {
		super(locId);
	}
	
	public SettingColor(String locId, String value) {
		super(locId);
		setValue(value);
	}


	public String getValue() {
		return value;
	}

	public void setValue(String value) {
	    this.value = value;
		setStringValue(value);
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getUnit() {
		return unit;
	}
	
}
