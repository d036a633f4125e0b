/*
 * Wraps an ArrayTimeFromTo list of time ranges and forwards parsing, text output, matching,
 * comparison and emptiness to it.
 */
package com.calretro.pacs.evo.shared.types.filter.date;

import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;

/**
 * Complex expression with ranges of time.
 */

public class FilterArrayTimeFromTo extends FilterData {

	/**
	 * Only the range-taking constructor can leave this null; matching then accepts everything and
	 * comparison returns -1.
	 */
	private ArrayTimeFromTo data;

	//--
	public FilterArrayTimeFromTo() {
		data = new ArrayTimeFromTo();
	}

	//--
	public FilterArrayTimeFromTo(ArrayTimeFromTo pData) {
		this.data = pData;
	}

	//--
	public FilterArrayTimeFromTo(String value) {
		data = new ArrayTimeFromTo(value);
	}

	//--
	@Override
	public void parse(String value) {
		data.parse(value);
	}

	@Override
	public String getFilterValue() {
		return data.getFilterValue();
	}

	@Override
	public String getFilterDisp() {
		return data.getFilterDisp();
	}

	//--
	public ArrayTimeFromTo getFilterData() {
		return data;
	}

	//--
	@Override
	public boolean filtered(String value) {
		// Raw text never matches; only filtered(FilterData) delegates to the ranges.
		return false;
	}

	//--
	@Override
	public boolean filtered(FilterData other) {
		return (data == null) ? true : data.filtered(other);
	}

	//--
	@Override
	public int compareTo(FilterData other) {
		return (data == null) ? -1 : data.compareTo(other);
	}

	//--
	@Override
	public boolean isNull() {
		// Null when there is no list or the list is empty, which includes a value of "00:00".
		return data == null || data.isNull();
	}
}
