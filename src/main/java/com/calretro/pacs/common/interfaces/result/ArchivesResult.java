package com.calretro.pacs.common.interfaces.result;

import java.io.IOException;
import java.io.Writer;
import java.util.Properties;

/**
 * Result over archive information, limited by getLimit and rendered through writeFor or
 * getPropsArray.
 */
public interface ArchivesResult extends Result  {

	/**
	 * Restricts the result to the named fields. Call it before the result is generated.
	 */
	public void setRequiredFields(String[] fieldNames);

	/**
	 * True when all matching rows were delivered and none were cut off by the limit.
	 */
	public boolean isComplete();

	/**
	 * Maximum number of rows this result delivers.
	 */
	public int getLimit();

	/**
	 * Generates a result into the given writer.
	 */
	public void writeFor( Writer writer) throws IOException;

	/**
	 * Returns a Properties array indicating the archive info.
	 * @return The aggregated Properties array
	 */
	public Properties[] getPropsArray();

	/**
	 * Returns an array of ID fields of this result.
	 */
	@Override
	public String[] getIDFields();

    /**
     * Tells whether the limit was applied after the query rather than inside it.
     */
    public boolean isPostLimit();

}
