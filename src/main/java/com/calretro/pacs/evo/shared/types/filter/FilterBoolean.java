/*
 * Stores a tri-state boolean filter that is encoded as one sign character. parse looks only at the
 * first character: SIGN_TRUE gives true, any other character gives false, and null or empty leaves
 * the value unset. Both matching and ordering go through compareTo.
 */
package com.calretro.pacs.evo.shared.types.filter;

import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;

/** Filter one boolean value.
 * Tri-state: null, true, false.
 */
public class FilterBoolean extends FilterData {

	private static final String SIGN_TRUE = "-";
	private static final String SIGN_FALSE= "+";

	protected Boolean booleanValue;

	public FilterBoolean() {

		this(null);
	}

	public FilterBoolean(String filterValue) {

		parse(filterValue);
	}

	public FilterBoolean(boolean value) {

		booleanValue = Boolean.valueOf(value);
	}

	@Override
	public void parse(String filterValue) {

		// Example: "-x" parses to true, "+" to false, and "" to null.
		booleanValue =
			(filterValue == null || filterValue.length() == 0?
				null :
				Boolean.valueOf(SIGN_TRUE.equals(filterValue.substring(0,1))));
	}

	@Override
	public String getFilterValue() {

		return getFilterDisp();
	}

	@Override
	public String getFilterDisp() {

		// An unset value is also written as SIGN_TRUE, so parse reads it back as true.
		return
			(booleanValue == null || booleanValue.booleanValue()?
				SIGN_TRUE :
				SIGN_FALSE);
	}

	@Override
	public boolean filtered(String filterValue) {

		return filtered(new FilterBoolean(filterValue));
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
		if (!(filter instanceof FilterBoolean)) {
			return false;
		}
		FilterBoolean filterBoolean = (FilterBoolean)filter;
		// Reached only when both sides hold a value, and equal booleans match.
		return (compareTo(filterBoolean) == 0);
	}

	/** Compares the boolean values; true sorts before false.
	 */
	public int compareTo(FilterData filter) {

		// Unset values sort after set ones: an unset argument gives 1, then an unset receiver
		// gives -1, and a non-boolean argument gives -1.
		if (filter == null || filter.isNull()) {
			return 1;
		}
		if (isNull()) {
			return -1;
		}
		if (!(filter instanceof FilterBoolean)) {
			return -1;
		}
		boolean otherBoolean = ((FilterBoolean)filter).getBoolean();
		return
			(otherBoolean == booleanValue.booleanValue()?
				0 :
				(booleanValue.booleanValue()?
					-1 :
					1));
	}

	@Override
	public boolean isNull() {

		return (booleanValue == null);
	}

	public boolean getBoolean() {

		// An unset value reads as false here.
		return (booleanValue == null? false : booleanValue.booleanValue());
	}
}
