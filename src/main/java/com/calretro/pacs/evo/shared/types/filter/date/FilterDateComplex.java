/*
 * Date filter holding a relative range and an absolute range, where the relative range takes
 * priority. Parsing picks the form from the text: text containing a space is read as relative and
 * the absolute range is derived from it, while any other text is read as absolute with an empty
 * relative range. Value, display text and matching all use the relative range when it is present
 * and non-empty, and otherwise fall back to the absolute one.
 */
package com.calretro.pacs.evo.shared.types.filter.date;

import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;

/**
 * Complex expression for date. It consists of a relative date range and an absolute date range.
 */

public class FilterDateComplex extends FilterData {

	/**
	 * Either field may be null when passed so to the two-range constructor; absDate is also null
	 * when the relative range yields no absolute form.
	 */
	private FilterRelativeDateFromTo relDate;
	private FilterAbsoluteDateFromTo absDate;

	//--
	public FilterDateComplex() {
		this((String) null);
	}

	//--
	public FilterDateComplex(String value) {
		parse(value);
	}

	//--
	public FilterDateComplex(FilterRelativeDateFromTo pRelShortDate, FilterAbsoluteDateFromTo pAbsDate) {
		this.relDate = pRelShortDate;
		this.absDate = pAbsDate;
	}

	//--
	@Override
	public void parse(String value) {
		if (value == null) {
			// Null text leaves both ranges empty but present.
			relDate = new FilterRelativeDateFromTo();
			absDate = new FilterAbsoluteDateFromTo();
		} else if (value.indexOf(' ') > -1) {
			// A space marks the relative form; the absolute range is computed from it so that both
			// describe the same dates.
			relDate = new FilterRelativeDateFromTo(value);
			absDate = convFromRelativeToAbsolute();
		} else {
			relDate = new FilterRelativeDateFromTo();
			absDate = new FilterAbsoluteDateFromTo(value);
		}
	}

	private FilterAbsoluteDateFromTo convFromRelativeToAbsolute() {
		if (relDate != null) {
			String sAbs = relDate.getAbsoluteDateFromToString();
			if (sAbs != null) {
				return new FilterAbsoluteDateFromTo(sAbs);
			}
		}
		// Null when there is no relative range or it gives no absolute text.
		return null;
	}

	@Override
	public String getFilterValue() {
		String ret = (relDate == null) ? null : relDate.getFilterValue();
		// The relative form wins whenever it yields a value; the absolute one is used only when it
		// yields none.
		if ((ret == null) && (absDate != null)) {
			ret = absDate.getFilterValue();
		}
		return ret;
	}

	//--
	@Override
	public String getFilterDisp() {
		String ret = null;
		if (relDate != null) {
			ret = relDate.getFilterDisp();
		}
		if ((ret == null) && (absDate != null)) {
			ret = absDate.getFilterDisp();
		}
		return ret;
	}

	//--
	public FilterRelativeDateFromTo getRelative() {
		return relDate;
	}

	//--
	public FilterAbsoluteDateFromTo getAbsolute() {
		return absDate;
	}

	@Override
	public boolean filtered(String value) {
		// Raw text is read as a single FilterDate so that it passes the type check in
		// filtered(FilterData).
		return filtered(new FilterDate(value));
	}

	@Override
	public boolean filtered(FilterData other) {
		boolean thisIsNull = isNull();
		boolean otherIsNull = (other == null) || other.isNull();
		if (thisIsNull && otherIsNull) {
			return true;
		}
		if (thisIsNull != otherIsNull) {
			return false;
		}
		if (! (other instanceof FilterDate)) {
			return false;
		}
		// A non-empty relative range decides alone; otherwise the absolute range is asked.
		return ((relDate != null) && !relDate.isNull()) ? relDate.filtered(other) : absDate.filtered(other);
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
		// Null only when neither range holds anything.
		return ((relDate == null) || relDate.isNull()) &&
		       ((absDate == null) || absDate.isNull());
	}
}
