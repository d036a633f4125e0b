/*
 * Compression choices, each with a config spelling, a command-line option (null for ASIS) and a
 * fallback flag that is true only for JPEG and JP2K.
 */
package com.calretro.pacs.mcs.creator;

public enum Compression {

	ASIS("AsIs", null, false), 
	JPEG("JPEG", "+tj", true), 
	JP2K("JP2K", "+tl", true), 
	UNCOMPRESSED("Uncompressed", "+te", false);

	String configValue, cmdOption;
	boolean fallBack;

	Compression(String configValue, String cmdOption, boolean fallBack) {
		this.configValue = configValue;
		this.cmdOption = cmdOption;
		this.fallBack = fallBack;
	}

	public String getCmdOption() {
		return cmdOption;
	}

	public boolean isFallBack() {
		return fallBack;
	}

	public static Compression fromString(String str) {
		if (str == null) 
			return null;
		// The input is upper-cased first, so "jpeg" matches JPEG by name; null or unmatched input
		// returns null.
		String upper = str.toUpperCase();
		for (Compression comp : Compression.values()) 
			if (comp.name().equals(upper) || 
				comp.configValue.equals(upper))
				return comp;
		return null;
	}

}
