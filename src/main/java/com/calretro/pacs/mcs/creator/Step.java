package com.calretro.pacs.mcs.creator;

/**
 * The steps of a media creation; a progress item (MCPN) names its step.
 */
public enum Step {

	INIT, FIND_STUDY, GET_FROM_HUB, DOWNLOAD_FROM_HUB, FETCH_STUDY, FETCH_OBJECT, WAIT_FOR_FETCH,
	FIXUP_STUDY, FIXUP_OBJECT, WAIT_FOR_FIXUP, CONVERT_PS, GENERATE_REPORT_PDF, GENERATE_BLUE_LINE,
	PREPARE_STUDY, PREPARE_OBJECT, WAIT_FOR_PREPARE, PREPARE_VIEWER, CREATE_DICOMDIR, CREATE_ISO,
	CREATE_ZIP, NOTIFY_MASTER;

	/**
	 * Case-insensitive; null gives null, and an unknown name throws IllegalArgumentException.
	 */
	public static Step fromString(String str) {
		if (str == null)
			return null;
		return Step.valueOf(str.toUpperCase());
	}
}
