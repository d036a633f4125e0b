/*
 * Names the server settings sections and ties each one, through the SettingsSectionId interface,
 * to the legacy string that identifies it; legacy names need not match constant names, as TIMEOUTS
 * maps to "timer".
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

public enum ServerSettingsSection implements SettingsSectionId {
	WEBSERVER("webserver"), 
	SYSTEM("system"), 
	DICOM("dicom"), 
	DISK("disk"), 
	PRODUCT("product"), 
	PLUGINS("plugins"), 
	REPORT("report"), 
	PRIORS("priors"), 
	STATE("state"), 
	TASKS("tasks"), 
	CLOUDCONNECTION("cloud connection"), 
	INSTITUTION("institution"), 
	LDAP("ldap"), 
	CALLBACKHOOK("callbackhook"), 
	SECURITY("security"), 
	TIMEOUTS("timer"), 
	LOCALIP("localip"), 
	STUDYOP("studyop"), 
	MEDIA("media"),
	MULTIHUB("multihub"),
	PERSONNAME("personname"),
	DATAFORMATS("dataformats"),
	DATETIME("datetime"),
	CURRENCY("currency"),
	DEMOGRAPHIC("demographic"),
	SCAN("scan"),
	SITE("site"),
	LOG("log"),
	USER("user"),
	CUSTOMFIELDS("customfields"),
	STATES("states"),
	RADAR("radar"),
	EXTERNALAPPLICATIONS("externalapplications");

	String legacyName;
	
	private ServerSettingsSection(String legacyName) {
		this.legacyName = legacyName;
	}

	@Override
	public String getLegacyName() {
		return legacyName;
	}

	/**
	 * Overloads Object.equals rather than overriding it, and compares the legacy name
	 * case-sensitively: DICOM matches "dicom" but not "DICOM", and a null value gives false.
	 */
	@Override
	public boolean equals(String value) {
		return this.legacyName.equals(value);
	}
}
