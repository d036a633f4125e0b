package com.calretro.pacs.common.interfaces.result;

/**
 * Log result keyed by getIDFields. It shares the 330-unit grouping window with
 * CollectedLogsResult.
 */
public interface IMLogsResult extends Result {

	/** The maximum time difference in seconds for timestamps to be grouped together. Should hav been "time units" instead of seconds... but this is done.*/
	public static final int TIMESTAMP_SECONDS = 330;

	/**
	 * Returns the ID fields used to build row keys.
	 */
	public String[] getIDFields();

}
