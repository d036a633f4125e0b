/*
 * Enumerates the server information sections, each holding the legacy string passed to its
 * constructor; getLegacyName returns that string, and equals(String) matches a name against it
 * exactly, case included.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

public enum ServerInfoSection implements SettingsSectionId {	
	STATUS( "STATUS" ),
	DISK("DISK"),
	VERSION("VERSION"),
	REGISTRATION("REGISTRATION"),
	VOLUME("VOLUME"),
	USER_LICENCE("USER_LICENCE"),
	PLUGINS("PLUGINS"),
	QUALITY("QUALITY"), 
	MONITOR( "MONITOR" );
	;


	
	String legacyName;
	 
	private ServerInfoSection( String name ) {
		this.legacyName = name;
	}	

	@Override
	public String getLegacyName() {
		return legacyName;
	}
	
	@Override
	public  boolean equals( String otherName ) 
	{
		return legacyName.equals( otherName );
	}
	
}
