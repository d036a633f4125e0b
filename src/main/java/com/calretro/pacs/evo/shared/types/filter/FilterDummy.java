/*
 * Wraps one raw string as a filter whose value and display text are that string unchanged.
 * Matching requires another FilterDummy with an equal string, and ordering is plain string order.
 */
package com.calretro.pacs.evo.shared.types.filter;

import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;

/** A filter for a single string value
 */
public class FilterDummy extends FilterData {

	private String filter;

	public FilterDummy() {

		this(null);
	}

	public FilterDummy(String filterValue) {

		parse(filterValue);
	}

	@Override
	public void parse(String filterValue) {

		filter = filterValue;
	}


	@Override
	public String getFilterValue() {

		return filter;
	}

	@Override
	public String getFilterDisp() {

		return getFilterValue();
	}


	@Override
	public boolean filtered(String filterValue) {

		return filtered(new FilterDummy(filterValue));
	}

	@Override
	public boolean filtered(FilterData filter) {

		boolean thisNull = isNull();
		boolean argNull = (filter == null || filter.isNull());
		if (thisNull && argNull) {
			return true;
		}
		if (thisNull != argNull) {
			return false;
		}
		if (!(filter instanceof FilterDummy)) {
			return false;
		}
		FilterDummy filterDummy = (FilterDummy)filter;
		if (filterDummy.filter == null) {
			return true;
		}
		// The comparison is exact and case-sensitive, so " a" and "a" differ.
		return filterDummy.filter.equals(this.filter);
	}

	// Comparable
	public int compareTo(FilterData filter) {

		if (filter == null || filter.isNull()) {
			return 1;
		}
		if (isNull()) {
			return -1;
		}
		if (!(filter instanceof FilterDummy)) {
			return -1;
		}
		return this.filter.compareTo(((FilterDummy)filter).filter);
	}
	
	@Override
	public boolean isNull() {

		// Whitespace-only strings count as unset, so they match an unset argument in filtered and
		// sort before set values in compareTo.
		return (filter == null || filter.trim().length() == 0);
	}
}
