/*
 * String-only counterpart of InheritedValue: a level value that falls back to a default. It is
 * serializable both through Java serialization and through GWT RPC.
 */
package com.calretro.pacs.modules.gwt.datastructure.settings;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public class PreferenceValues implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;

	public PreferenceValues() {
		super();
	}

	public PreferenceValues(String value, String defaultValue) {
		super();
		this.value = value;
		this.defaultValue = defaultValue;
	}

	private String defaultValue;

	private String value;

	/**
	 * Only null triggers the fallback: value "dark" with default "light" yields "dark", and value
	 * null yields "light".
	 */
	public String getEffectiveValue() {
		if (value == null) {
			return defaultValue;
		} else {
			return value;
		}
	}

	@Override
	public String toString() {
		// Prints all three values, for example [defaultValue=a,levelValue=null,effectiveValue=a]
		// when no level value is set.
		return "[defaultValue=" + defaultValue + ",levelValue=" + value + ",effectiveValue=" + getEffectiveValue() + "]";
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
