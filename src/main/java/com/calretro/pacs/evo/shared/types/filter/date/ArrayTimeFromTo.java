/*
 * List of time ranges, each element parsed from its text as a FilterTimeFromTo.
 */
package com.calretro.pacs.evo.shared.types.filter.date;

import com.calretro.pacs.evo.shared.types.filter.FilterArray;

/**
 * Range of time intervals.
 */

public class ArrayTimeFromTo extends FilterArray<FilterTimeFromTo> {

	//--
	public ArrayTimeFromTo() {
		this((String) null);
	}

	//--
	public ArrayTimeFromTo(String value) {
		super(value);
	}

	@Override
	public FilterTimeFromTo newElem(String value) {
		return new FilterTimeFromTo(value);
	}

	@Override
	public boolean isNull() {
		// Besides the base class test, a value of "00:00" also counts as empty.
		return super.isNull() || ("00:00".equals(getFilterValue()));
	}
}
