/*
 * Holds one setting as serializable data: an id, a display label, the current value as a string, a
 * default value and a read-only flag.
 */
package com.calretro.pacs.services.settings.client.descriptors.settings;

import java.io.Serializable;

public class SettingType implements Serializable {
	
	private String id;
	private String localizedLabel;
	private String strValue;
	private String defaultValue;
	/**
	 * Starts false and stays false until setReadOnly(true) is called.
	 */
	private boolean readOnly;
	
	public SettingType() {
	}
	
	public SettingType(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLocalizedLabel() {
		return localizedLabel;
	}
	public void setLocalizedLabel(String localizedLabel) {
		this.localizedLabel = localizedLabel;
	}
	public String getStringValue() {
		return strValue;
	}
	public void setStringValue(String value) {
		// A null value is stored as an empty string, so after any call here getStringValue never
		// returns null; before the first call, though, the field is still null.
		strValue = value == null ? "": value;
	}
	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
}
