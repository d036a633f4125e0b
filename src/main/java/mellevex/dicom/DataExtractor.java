package mellevex.dicom;

/**
 * May be implemented by classes which can extract the information values
 */
public interface DataExtractor {
	/**
	 * Returns the value stored under the given database field name; utc selects the time-zone
	 * handling of date/time values.
	 */
	public String getValueForDbName(String dbname, boolean utc);
	public void calcTheDateTime();
}
