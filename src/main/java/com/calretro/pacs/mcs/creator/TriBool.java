package com.calretro.pacs.mcs.creator;

/**
 * A yes / no / let the creator decide setting, such as whether reports go on the media (MCRP).
 */
public enum TriBool {

	TRUE, FALSE, AUTO;

	/**
	 * Case-insensitive; null gives null, and an unknown name throws IllegalArgumentException.
	 */
	public static TriBool fromString(String str) {
		if (str == null)
			return null;
		return TriBool.valueOf(str.toUpperCase());
	}
}
