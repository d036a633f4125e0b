/*
 * Lists the server settings sections, each bound to a lowercase legacy string that identifies it;
 * equals(String) matches a name against that string exactly, so a caller must use the legacy
 * string and the same case.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

public enum ServerSettingsSection implements SettingsSectionId {
	
	WEBSERVER( "webserver" ),
	SYSTEM( "system"),
	DICOM( "dicom" ), 
	DISK( "disk"), 
	PRODUCT( "product"),
	PLUGINS("plugins"),
	REPORT("report"),
	PRIORS("priors"),
	STATE("state"),
	TASKS("tasks"),
	INSTITUTION("institution"),
	LDAP("ldap"),
	CALLBACKHOOK("callbackhook"),
	SECURITY("security"),
	/**
	 * The legacy name here is "timer", not the constant's name, so a lookup with "timeouts" does
	 * not match this section.
	 */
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
	REPOHANDLER("repohandler"),
	/**
	 * This is the only legacy name containing a space, so a name compared to it must keep the
	 * space.
	 */
	CLOUDCONNECTION("cloud connection"),
	RADAR( "radar" ),
	EXTERNALAPPLICATIONS("externalapplications")
	
		 
	
	
	;


	
	String legacyName;
	 
	private ServerSettingsSection( String name ) {
		this.legacyName = name;
	}	

	@Override
	public String getLegacyName() {
		return legacyName;
	}
	
	@Override
	public  boolean equals( String otherName ) 
	{
		// Compares against the legacy string, not the constant name, so DICOM matches "dicom" but
		// not "DICOM".
		return legacyName.equals( otherName );
	}
	
}
