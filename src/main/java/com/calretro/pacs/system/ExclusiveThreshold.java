package com.calretro.pacs.system;

/**
 * Threshold with boundary not included
 */
public class ExclusiveThreshold<T extends Number> implements Threshold<T> {
	/**
	 * value to compare with
	 */
	T threshold;
	
	public ExclusiveThreshold(T threshold) {
		this.threshold = threshold;
	}
	
	@Override
	public boolean isGood(T value) {
		// Compared as doubles, so Integer and Double thresholds behave alike; a value equal to the
		// threshold is HIGH.
		return value.doubleValue() < threshold.doubleValue();
	}

	@Override
	public String toString() {
		return "exclusive threshold " + threshold;
	}
}
