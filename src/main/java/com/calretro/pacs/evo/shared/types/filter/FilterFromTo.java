/*
 * Represents a range filter with a lower and an upper element of one filter type, each created by
 * the subclass's newElem. parse splits the string at the first separator, getFilterValue writes it
 * back with that separator, and getFilterDisp uses "-". A value matches when it lies between the
 * bounds, both ends included. An unset bound leaves that side open.
 */
package com.calretro.pacs.evo.shared.types.filter;

import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;

/** Filter for a range between two filters.
 * (See also FilterArray.)
 */
public abstract class FilterFromTo<T extends FilterData> extends FilterData {

	protected T from, to;

	private String separator;

	public FilterFromTo(String separator, String filterValue) {

		this.separator = separator;
		// parse calls newElem during construction, before the subclass's field initialisers run.
		parse(filterValue);
	}

	/** Constructor directly for the elements.
	 * @param separator
	 * @param fromFilter
	 * @param toFilter
	 */
	public FilterFromTo(String separator, T fromFilter, T toFilter) {

		this.separator = separator;
		this.from = fromFilter;
		this.to = toFilter;
	}

	/**
	 * @param filterValue
	 * @return a new object of the inherited class
	 */
	public abstract T newElem(String filterValue);

	@Override
	public void parse(String filterValue) {

		if (filterValue != null && filterValue.length() != 0) {
			int p = -1;
			if (separator != null) {
				p = filterValue.indexOf(separator);
			}
			// Example with separator "/": "3/7" gives from "3" and to "7"; "5" gives both bounds
			// "5"; "/7" gives an empty lower part.
			if (p > -1) {
				from = newElem(filterValue.substring(0,p));
				to = newElem(filterValue.substring(p+1));
			} else {
				from = newElem(filterValue);
				to = newElem(filterValue);
			}
		} else {
			from = newElem(null);
			to = newElem(null);
		}
	}

	@Override
	public String getFilterValue() {

		return getFilterParam(
			false,
			(separator == null || separator.length() <= 0?
				"-" : 
				separator));
	}

	@Override
	public String getFilterDisp() {

		return getFilterParam(true, "-");
	}

	private String getFilterParam(boolean getDisp, String sep) {

		String value1 = (from == null? null : (getDisp? from.getFilterDisp() : from.getFilterValue()));
		String value2 = (to == null? null : (getDisp? to.getFilterDisp() : to.getFilterValue()));
		if (value1 == null && value2 == null) {
			return null;
		}
		// For display only, equal bounds collapse to one value, so 5 to 5 shows as "5" rather than
		// "5-5".
		if (getDisp && 
			value1 != null && 
			value2 != null && 
			value1.equals(value2)) {
			return value1;
		}
		return getFromTo(value1, value2, sep);
	}

	public T getFrom() {

		return from;
	}

	public T getTo() {

		return to;
	}

	public String getFromTo(String from, String to, String separator) {

		StringBuffer sb = new StringBuffer();
		if (from != null) {
			sb.append(from);
		}
		sb.append(separator);
		if (to != null) {
			sb.append(to);
		}
		// With a one-character separator, a length of 1 means only the separator was appended
		// because both ends were null.
		return (sb.length() == 1? null : sb.toString());
	}

	@Override
	public boolean filtered(String filterValue) {

		return false;
	}

	@Override
	public boolean filtered(FilterData filterData) {

		boolean thisNull = isNull();
		boolean argNull = (filterData == null || filterData.isNull());
		if (thisNull && argNull) {
			return true;
		}
		if (thisNull != argNull) {
			return false;
		}
		@SuppressWarnings({"unchecked"})
		T filter = (T)filterData;
		// Example: with bounds 3 and 7 and value 5, from.compareTo is below 0 and to.compareTo is
		// above 0, so 5 matches; 8 fails the upper check.
		if (from != null && !from.isNull()) {
			if (from.compareTo(filter) > 0) {
				return false;
			}
		}
		if (to != null && !to.isNull()) {
			if (to.compareTo(filter) < 0) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isNull() {

		return (from == null || from.isNull()) && (to == null || to.isNull());
	}

	@Override
	public int compareTo(FilterData other) {

		//TODO implement method
		return 0;
	}
	
}
