/*
 * Numeric threshold that accepts values up to and including the bound.
 */
package com.calretro.pacs.system;

/**
 * Threshold with boundary included
 */
public class InclusiveThreshold<T extends Number> implements Threshold<T> {
	/**
	 * value to compare with
	 */
	T threshold;
	
	public InclusiveThreshold(T threshold) {
		this.threshold = threshold;
	}
	
	@Override
	public boolean isGood(T value) {
		// Both sides are compared as doubles, so an Integer value of 10 passes a bound of 10.0.
		return value.doubleValue() <= threshold.doubleValue();
	}

	@Override
	public String toString() {
		return "inclusive threshold " + threshold;
	}
}
