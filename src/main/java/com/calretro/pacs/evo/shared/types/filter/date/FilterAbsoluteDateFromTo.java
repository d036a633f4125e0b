/*
 * Wraps an AbsoluteDateFromTo range and forwards parsing, text output, matching and emptiness to
 * it. It can also show the range with relative labels, turning each bound into a day-count string.
 */
package com.calretro.pacs.evo.shared.types.filter.date;

import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;

/**
 * Complex expression for absolute date range.
 */

public class FilterAbsoluteDateFromTo extends FilterData {

	/**
	 * Set by every constructor; only the range-taking constructor can leave it null, a case for
	 * which the value and display getters return null.
	 */
	private AbsoluteDateFromTo data;

	//--
	public FilterAbsoluteDateFromTo() {
		data = new AbsoluteDateFromTo();
	}

	//--
	public FilterAbsoluteDateFromTo(AbsoluteDateFromTo pData) {
		this.data = pData;
	}

	//--
	public FilterAbsoluteDateFromTo(String value) {
		data = new AbsoluteDateFromTo(value);
	}

	//--
	public FilterAbsoluteDateFromTo(FilterAbsoluteDate pFrom, FilterAbsoluteDate pTo) {
		data = new AbsoluteDateFromTo(pFrom, pTo);
	}

	@Override
	public void parse(String value) {
		data.parse(value);
	}

	@Override
	public String getFilterValue() {
		return (data == null) ? null : data.getFilterValue();
	}

	@Override
	public String getFilterDisp() {
		return (data == null) ? null : data.getFilterDisp();
	}

	//--
	public AbsoluteDateFromTo getFilterData() {
		return data;
	}

	//--
	public String getRelativeDateFromToString() {
		if (data != null) {
			FilterAbsoluteDate fDate = data.getFrom();
			String from = (fDate == null) ? null : fDate.getRelativeDateString();
			fDate = data.getTo();
			String to = (fDate == null) ? null : fDate.getRelativeDateString();
			// A bound with no date passes null to getFromTo, which receives both labels and the
			// "-" separator.
			return data.getFromTo(from, to, "-");
		}
		return null;
	}

	@Override
	public boolean filtered(String value) {
		return filtered(new FilterAbsoluteDate(value));
	}

	//--
	@Override
	public boolean filtered(FilterData other) {
		if (other instanceof FilterDate) {
			// Only FilterDate values reach the range test; any other type does not match.
			return data.filtered(other);
		}
		return false;
	}

	//--
	@Override
	public int compareTo(FilterData other) {
		// All instances compare equal.
		return 0;
	}

	//--
	@Override
	public boolean isNull() {
		return data == null || data.isNull();
	}
}
