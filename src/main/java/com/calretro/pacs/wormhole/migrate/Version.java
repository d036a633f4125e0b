/*
 * Maps the version string "7" to V7; any other string gives null.
 */
package com.calretro.pacs.wormhole.migrate;

public enum Version {
	V7 ;

	public static Version fromVersionString(String version) {
		if( "7".equals(version) ) {
			return V7 ;
		} else {
			return null ;
		}
	}
}
