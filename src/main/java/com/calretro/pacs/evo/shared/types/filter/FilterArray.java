/*
 * Holds a list of element filters built from one separator-joined string and treats them as
 * alternatives. parse splits the string on Const.FILTER_LIST_SEPARATOR, and the subclass's newElem
 * builds one element for each piece. getFilterValue and getFilterDisp join the elements' values or
 * display texts back together with the same separator. A value matches when any non-null element
 * accepts it, and the array counts as empty when no element holds a value.
 */
package com.calretro.pacs.evo.shared.types.filter;

import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;
import com.calretro.pacs.modules.gwt.descriptors.list.Const;

import java.util.ArrayList;
import java.util.List;

/** Filter for a list of specific filters.
 * (See also FilterFromTo.)
 */
public abstract class FilterArray<T extends FilterData> extends FilterData {

	private List<T> list;

	public FilterArray() {

		this(null);
	}

	public FilterArray(String filterValue) {

		// Calls the subclass's newElem during construction, before the subclass's field
		// initialisers have run, so newElem must not rely on subclass instance fields.
		parse(filterValue);
	}

	@Override
	public void parse(String filterValue) {

		// A fresh list is made on each parse, so re-parsing drops earlier elements, including ones
		// appended through add.
		list = new ArrayList<T>();
		if (filterValue != null) {
			// String.split reads the separator as a regular expression and drops trailing empty
			// pieces.
			String[] st = filterValue.split(Const.FILTER_LIST_SEPARATOR);
			for (String s : st) {
				list.add(newElem(s));
			}
		}
	}

	@Override
	public String getFilterValue() {

		return getFilterParam(false);
	}

	@Override
	public String getFilterDisp() {

		return getFilterParam(true);
	}

	private String getFilterParam(boolean displayValue) {

		StringBuffer sb = new StringBuffer();
		String s = null;
		for (FilterData elem : list) {
			s = null;
			if (elem != null) {
				s = (displayValue? elem.getFilterDisp() : elem.getFilterValue());
			}
			if (s != null) {
				if (sb.length() > 0) {
					sb.append(Const.FILTER_LIST_SEPARATOR);
				}
				sb.append(s);
			}
		}
		// Returns null when no element contributed, so such an array reads the same as no filter.
		return (sb.length() == 0? null : sb.toString());
	}

	public void add(T elem) {

		if (list == null) {
			list = new ArrayList<T>();
		}
		list.add(elem);
	}

	/**
	 * @param filterValue
	 * @return a new element for the given filter value
	 */
	public abstract T newElem(String filterValue);

	public List<T> getList() {

		return list;
	}

	public int size() {

		return (list == null? 0 : list.size());
	}

	@Override
	public boolean filtered(String filterValue) {

		return false;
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
		// Both sides hold a value here, so list is non-null; the first element that accepts the
		// argument decides.
		for (T elem : list) {
			if (elem == null) {
				continue;
			}
			if (elem.filtered(filter)) {
				return true;
			}
		}
		return false;
	}

	// Comparable
	public int compareTo(FilterData filter) {

		//TODO implement method
		return 0;
	}

	@Override
	public boolean isNull() {

		if (list == null) {
			return true;
		}
		for (T elem : list) {
			if (elem != null && ! elem.isNull()) {
				return false;
			}
		}
		return true;
	}
}
