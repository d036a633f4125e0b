package com.calretro.pacs.system;

/**
 * Check class for a threshold for system resources
 */
public interface Threshold<T> {
	/**
	 * returns true if the value is below (or equal) the threshold
	 * 
	 * @param cost value to compare
	 * @return true, if the values is below (or equal) the threshold
	 */
	public boolean isGood(T cost);
	
	/**
	 * returns a human readable presentation of the threshold
	 * 
	 * @return presentation of the threshold
	 */
	public String toString();
}
