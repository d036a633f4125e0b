/*
 * Maps each delete mode's configuration value to the value sent over the web service. INVALIDATE
 * has its own configuration value but is sent as "local", the same as LOCAL.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices.ws;

public enum DeleteMode {
	LOCAL("local", "local"),
	PERMANENT("permanent", "permanent"),
	INVALIDATE("invalidate", "local"),
	;
	
	String configValue;
	String wsValue;

	DeleteMode(String configValue, String wsValue) {
		this.configValue = configValue;
		this.wsValue = wsValue;
	}

	public String getConfigValue() {
		return configValue;
	}

	public String getWsValue() {
		return wsValue;
	}
	
	/**
	 * Case-insensitive, so "Permanent" gives PERMANENT. Null or unmatched text returns
	 * defaultValue instead of null.
	 */
	public static DeleteMode valueOf(String configValue, DeleteMode defaultValue) {
		if (configValue == null) {
			return defaultValue;
		}
		for (DeleteMode e : DeleteMode.values()) {
			if (configValue.equalsIgnoreCase(e.getConfigValue())) {
				return e;
			}
		}
		return defaultValue;
	}
	
}
