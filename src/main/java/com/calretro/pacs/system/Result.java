package com.calretro.pacs.system;

import java.util.ArrayList;
import java.util.List;

/**
 * Check results
 */
public class Result {
	/**
	 * indicates if the system is good or not
	 * 
	 */
	private boolean good = true;
	
	/**
	 * collection of all checked system resources
	 */
	List<Attribute<?>> attributes = new ArrayList<Attribute<?>>();
	
	/**
	 * constructor
	 */
	Result(boolean good, List<Attribute<?>> attributes) {
		// The list is kept, not copied.
		this.good = good;
		this.attributes = attributes;
	}

	/**
	 * Resource checks passed without any attribute over the threshold or failing
	 * 
	 * @return returns true, iff every attribute was checked successfully and is not over threshold
	 */
	public boolean isGood() {
		// False if any attribute was HIGH or FAIL; an empty attribute list gives true.
		return good;
	}

	/**
	 * return all checked attributes
	 * 
	 * @return the list of all checked system resources
	 */
	public List<Attribute<?>> getAttributes() {
		return attributes;
	}
}
