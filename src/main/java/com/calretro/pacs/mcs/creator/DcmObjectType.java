package com.calretro.pacs.mcs.creator;

/**
 * Identifies type of entry for object list file
 *
 */
public enum DcmObjectType {
	/**
	 * The prefix marks each entry in the object list file. Presentation states share "O" with
	 * regular objects.
	 */
	REGULAR("O"), 
	PB_FILE("P"), 
	REPORT_INCLUDE("R"), // report is available to user -- include it on media
	REPORT_EXCLUDE("S"), // report is not available to user -- don't include
	PRESENTATION_STATE ("O");
	
	String prefix;
	DcmObjectType( String prefix ) {
		this.prefix = prefix;
	}

	public String getPrefix() {
		return prefix;
	}
 	
}
