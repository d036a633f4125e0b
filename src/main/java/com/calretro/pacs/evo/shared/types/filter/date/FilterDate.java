/*
 * Single java.util.Date that is parsed and printed through the shared type of the "DATE" domain
 * element. Matching means equality of the two dates, and comparison puts null dates first.
 */
package com.calretro.pacs.evo.shared.types.filter.date;

import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date.EPTypeSharedDATE2;

import java.util.Date;

/**
 * Single date value.
 */

public class FilterDate extends FilterData {

	private Date date;
	/**
	 * Loaded on first use by getDateUtil and reused after that.
	 */
	private EPTypeSharedDATE2 dateUtil;

	//--
	public FilterDate(String value) {
		parse(value);
	}

	//--
	public FilterDate(Date date) {
		this.date = date;
	}

	//--
	private EPTypeSharedDATE2 getDateUtil() {
		if (dateUtil == null) {
			// The cast goes through Object so that the domain's shared type can be cast to
			// EPTypeSharedDATE2.
			dateUtil = (EPTypeSharedDATE2) (Object) DomainColId.getDomainElem("DATE").getSharedType();
		}
		return dateUtil;
	}

	//--
	@Override
	public void parse(String value) {
		// Whatever convToDate returns becomes the date; a null result makes the filter null.
		date = getDateUtil().convToDate(value);
	}

	@Override
	public String getFilterValue() {
		return (date == null) ? null : getDateUtil().getInputString(date);
	}

	//--
	@Override
	public String getFilterDisp() {
		return getFilterValue();
	}

	//--
	@Override
	public boolean filtered(String value) {
		return filtered(new FilterDate(value));
	}

	//--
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
		// Both sides are non-null FilterDate values here, so this is plain equality of the dates,
		// time of day included.
		return (compareTo(other) == 0);
	}

	//--
	@Override
	public int compareTo(FilterData other) {
		if (isNull()) {
			// A null date sorts first, even against another null; a non-null date sorts after a
			// null other and before any other type.
			return -1;
		}
		if ((other == null) || other.isNull()) {
			return 1;
		}
		if (! (other instanceof FilterDate)) {
			return -1;
		}
		FilterDate otherDate = (FilterDate) other;
		return date.compareTo(otherDate.date);
	}

	//--
	@Override
	public boolean isNull() {
		return date == null;
	}

	//--
	public Date getDate() {
		return date;
	}
}
