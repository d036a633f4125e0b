package com.calretro.pacs.common.interfaces.result;

/**
 * Result over orders. The row ID combines the two ID fields.
 */
public interface OrderResult extends Result {

	/**
	 * Returns 2 fields, OE-Guid and Order Number
	 * @see Result
	 */
	public String[] getIDFields();

}
