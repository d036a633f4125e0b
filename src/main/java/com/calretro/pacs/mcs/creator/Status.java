package com.calretro.pacs.mcs.creator;

/**
 * The state of a media (MCMS) and of each of its progress items (MCPS).
 */
public enum Status {

	SCHEDULED, PENDING, STARTED, RETRY, DONE, ERROR;

	/**
	 * Case-insensitive; null gives null, and an unknown name throws IllegalArgumentException.
	 */
	public static Status fromString(String str) {
		if (str == null)
			return null;
		return Status.valueOf(str.toUpperCase());
	}
}
