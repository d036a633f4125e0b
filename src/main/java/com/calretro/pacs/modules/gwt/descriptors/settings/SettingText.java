/*
 * Describes a free-text setting: its value and unit, plus display hints for password masking,
 * mandatory input, visible width and maximum length. The ServerSetting constructors delegate to
 * the string-id ones, passing the constant's name as the id.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import java.io.Serializable;

public class SettingText extends SettingType implements Serializable {

	private static final long serialVersionUID = 1L;

	private String value;

	private String unit;

	private boolean pwfield;

	private boolean mandatory;

	private int visibleLength;

	private int maxLength;


	public SettingText() {
	}

	/**
	 * Creates the object with only an ID.
	 */
	public SettingText(String id) {
		// Leaves value null without calling setStringValue; the lengths start at 0 and both flags
		// at false.
		super(id);
	}

	public SettingText(String id, String value) {
		super(id);
		this.setValue(value);
	}

	public SettingText(ServerSetting setting, String value)  {
		this(setting.name(), value);
	}

	public SettingText(ServerSetting setting)  {
		this(setting.name());
	}



	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		// Also copies the value into SettingType through setStringValue so the two stay equal,
		// which is why the value-taking constructors go through this setter.
		this.value = value;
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

	public int getVisibleLength() {
		return visibleLength;
	}

	public void setVisibleLength(int length) {
		this.visibleLength = length;
	}

	public int getMaxLength() {		
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
}
