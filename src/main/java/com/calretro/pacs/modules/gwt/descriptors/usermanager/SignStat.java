/*
 * Maps the one-letter sign status codes stored in a field to enum constants and back:
 * getFieldValue gives the code for a constant and getEnumByFieldValue turns a code back into its
 * constant.
 */
package com.calretro.pacs.modules.gwt.descriptors.usermanager;

/**
 * Values of the user's sign status field
 */
public enum SignStat {
	LoggedIn("Y"),
	Timeout("T"),
	SignedOff("N"),
	Prefetch("P"),
	System("S"),
	WithoutLicense("L");

	private final String fieldValue;

	private SignStat(String fieldValue) {
		this.fieldValue = fieldValue;
	}

	public String getFieldValue() {
		return fieldValue;
	}

	/**
	 * Tests each constant's code in declaration order, so "T" returns Timeout. Matching is exact
	 * and case-sensitive, so "t" throws IllegalArgumentException, and a null value makes
	 * String.compareTo throw NullPointerException.
	 */
	public static SignStat getEnumByFieldValue(String value) {
		if (0 == SignStat.LoggedIn.fieldValue.compareTo(value)) {
			return SignStat.LoggedIn;
		}
		if (0 == SignStat.Timeout.fieldValue.compareTo(value)) {
			return SignStat.Timeout;
		}
		if (0 == SignStat.SignedOff.fieldValue.compareTo(value)) {
			return SignStat.SignedOff;
		}
		if (0 == SignStat.Prefetch.fieldValue.compareTo(value)) {
			return SignStat.Prefetch;
		}
		if (0 == SignStat.System.fieldValue.compareTo(value)) {
			return SignStat.System;
		}
		if (0 == SignStat.WithoutLicense.fieldValue.compareTo(value)) {
			return SignStat.WithoutLicense;
		}

		throw new IllegalArgumentException("Illegal SignStat value (" + value + ")");
	}
}
