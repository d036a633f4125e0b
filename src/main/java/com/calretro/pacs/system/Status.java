package com.calretro.pacs.system;

/**
 * FAIL is neither good nor high, so callers telling errors apart from overload must check both
 * flags.
 */
public enum Status {
	/**
	 * system resource is not high
	 */
	GOOD(true, false),
	
	/**
	 * system resource is high
	 */
	HIGH(false, true),
	
	/**
	 * check error
	 */
	FAIL(false, false);

	/**
	 * indicates a successful check with the resource not above threshold
	 */
	private boolean good;
	
	/**
	 * indicates if the system resource is above threshold or not
	 */
	private boolean high;
	
	/**
	 * result constructor
	 * 
	 * @param good true, if resource was checked and is not above threshold, false otherwise
	 * @param high true, if resource is above threshold, false if resource is below
	 */
	private Status(boolean good, boolean high) {
		this.good = good;
		this.high = high;
	}
	
	/**
	 * get good flag
	 * 
	 * @return true in case of a successful check below threshold, false otherwise
	 */
	public boolean isGood() {
		return good;
	}
	/**
	 * get high flag
	 * 
	 * @return true, if the resource value is over threshold; false, otherwise
	 */
	public boolean isHigh() {
		return high;
	}
}
