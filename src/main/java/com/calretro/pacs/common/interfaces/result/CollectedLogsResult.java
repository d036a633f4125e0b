package com.calretro.pacs.common.interfaces.result;

/**
 * Log result contract. It does not extend Result, so it is not interchangeable with IMLogsResult.
 */
public interface CollectedLogsResult  {

	/** The maximum time difference in seconds for timestamps to be grouped together. Should hav been "time units" instead of seconds... but this is done.*/
	public static final int TIMESTAMP_SECONDS = 330;

	/**
	 * Returns an array of ID fields of this result.
	 */
	public String[] getIDFields();

	/**
	 * Maximum number of rows delivered.
	 */
	public int getLimit();

    /**
     * True when no rows were cut off by the limit.
     */
    public boolean isComplete();

    /**
     * Tells whether the limit was applied after fetching.
     */
    public boolean isPostLimit();

}
