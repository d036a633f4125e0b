package com.calretro.pacs.system;

import java.util.function.Supplier;

/**
 * System resource attribute
 */
public class Attribute<T> {
	/**
	 * resource name
	 */
	String name;

	/**
	 * current value
	 */
	T value;
	
	/**
	 * value calculator
	 */
	Supplier<T> calculator;
	
	/**
	 * value threshold
	 */
	Threshold<T> threshold;

	/**
	 * result
	 */
	Status res;
	
	/**
	 * Object constructor
	 * 
	 * @param name Human readable name of the resource
	 * @param calculator Calculator function.
	 *                   This function can throw an exception if calculating the
	 *                   attribute fails.
	 * @param threshold threshold the attribute is compared with
	 */
	Attribute(String name, Supplier<T> calculator, Threshold<T> threshold) {
		this.name = name;
		this.calculator = calculator;
		this.threshold = threshold;
		value = null;
		res = null;
	}
	
	/**
	 * check if the current value is below the threshold
	 * 
	 * @return GOOD, if the current value is below the threshold; HIGH, if it is above;
	 *         FAIL, if an error occurred during the calculation
	 */
	Status check() {
		try {
			value = calculator.get();
			// A null value from the calculator unboxes inside isGood and throws, so it ends as
			// FAIL rather than GOOD or HIGH.
			res = threshold.isGood(value) ? Status.GOOD : Status.HIGH;
		} catch(Throwable th) {
			// On failure the value from an earlier successful check is kept, but toString does not
			// print it for FAIL.
			res = Status.FAIL;
		}
		return res;
	}
	
	public String getName() {
		return name;
	}
	
	public Status getStatus() {
		return res;
	}
	
	@Override
	public String toString() {
		if(res==null) {
			return "Resource " + name + ": not yet checked";
		}
		switch(res) {
		// FAIL shares the default branch, so any unexpected status is reported as a failed
		// collection.
		default:
		case FAIL:	return String.format("Resource %s: collecting value failed", name, value, threshold);
		case GOOD:	return String.format("Resource %s: value %s is below threshold (%s): GOOD", name, value, threshold);
		case HIGH:	return String.format("Resource %s: value %s is above threshold (%s): HIGH", name, value, threshold);
		}
	}
}
