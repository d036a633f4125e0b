/*
 * Describes a text setting: its string value, an optional unit, and flags for password entry and
 * mandatory input.
 */
package com.calretro.pacs.services.settings.client.descriptors.settings;

import java.io.Serializable;

public class SettingText extends SettingType implements Serializable {
    private String value;
	private String unit;
	private boolean pwfield;
	private boolean mandatory;

    public SettingText() {
    }

	public SettingText(String id) {
		super(id);
	}

	public SettingText(String id, String value) {
		super(id);
		// Goes through setValue so the value is also passed on to setStringValue.
		setValue(value);
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
		// Keeps the string given to SettingType equal to this field; assigning the field alone
		// would skip that step.
		this.setStringValue(value);
	}

	public boolean isPwfield() {
		return pwfield;
	}

	public void setPwfield(boolean pwfield) {
		this.pwfield = pwfield;
	}
	
	public void setUnit(String unit) {
		this.unit = unit;
	}
	
	public String getUnit() {
		return unit;
	}
	
	public boolean isMandatory() {
        return mandatory;
    }
	
	public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }
}
