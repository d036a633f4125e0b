/*
 * Range of two absolute dates, written as from and to joined by "-", whose inclusion test counts
 * the whole of the last day as inside the range.
 */
package com.calretro.pacs.evo.shared.types.filter.date;

import com.calretro.pacs.evo.client.list.gui.top.filter.popup.date.calendar.datepicker.CalendarUtil;
import com.calretro.pacs.evo.shared.types.filter.FilterFromTo;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;

import java.util.Date;

/**
 * Single absolute date range.
 */

public class AbsoluteDateFromTo extends FilterFromTo<FilterAbsoluteDate> {

	//--
	public AbsoluteDateFromTo() {
		this((String) null);
	}

	//--
	public AbsoluteDateFromTo(String value) {
		super("-", value);
	}

	//--
	public AbsoluteDateFromTo(FilterAbsoluteDate pFrom, FilterAbsoluteDate pTo) {
		super("-", pFrom, pTo);
	}

	@Override
	public FilterAbsoluteDate newElem(String value) {
		// Factory the range uses to build each bound from its text.
		return new FilterAbsoluteDate(value);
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
		// Only FilterDate values are tested; values of any other type never match.
		if (! (other instanceof FilterDate)) {
			return false;
		}

		/** date is included in this range, upper bound of the range
		    is converted to next day
		*/
		Date date = ((FilterDate) other).getDate();
		// A missing or empty bound stays null and leaves that side of the range open.
		Date fromDate = ((from == null) || from.isNull()) ? null : from.getDate();
		Date toDate = ((to == null) || to.isNull()) ? null : to.getDate();
		// Moving the upper bound one day on makes the check below half-open: any time before the
		// start of the following day is inside, so a date-time late on the last day still matches.
		CalendarUtil.addDaysToDate(toDate, 1);
		if ((fromDate != null) && (fromDate.compareTo(date) > 0)) {
			return false;
		}
		if ((toDate != null) && (toDate.compareTo(date) <= 0)) {
			return false;
		}
		return true;
	}
}
