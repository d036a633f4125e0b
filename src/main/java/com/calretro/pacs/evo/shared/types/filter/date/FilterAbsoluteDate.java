/*
 * Date held as separate year, month and day FilterInt parts, read from and written to an
 * eight-digit text of four year, two month and two day digits. Each part can be empty on its own,
 * and the date counts as null when any part is. getDate turns the parts into a java.util.Date and
 * rejects combinations that the lenient Date constructor would roll over. Comparison goes part by
 * part, year first.
 */
package com.calretro.pacs.evo.shared.types.filter.date;

import com.calretro.pacs.evo.client.list.gui.top.filter.popup.date.calendar.datepicker.CalendarUtil;
import com.calretro.pacs.evo.shared.types.filter.number.FilterInt;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;

import java.util.Date;

/**
 * Absolute date expression. It is in format YYYYMMDD, where
 * YYYY means year, MM means month (1-12), DD means day.
 */

public class FilterAbsoluteDate extends FilterData {

	private FilterInt year;
	private FilterInt monthNum;
	private FilterInt day;

	//--
	public FilterAbsoluteDate(Date date) {
		this(CalendarUtil.getDateString(date));
	}

	//--
	public FilterAbsoluteDate(String value) {
		parse(value);
	}

	//--
	public FilterAbsoluteDate(FilterInt pYear, FilterInt pMonth, FilterInt pDay) {
		this.year = pYear;
		this.monthNum = pMonth;
		this.day = pDay;
	}

	//--
	@Override
	public void parse(String value) {
		// Null or text shorter than eight characters gives three empty parts rather than a partial
		// date; characters after the eighth are ignored.
		if ((value == null) || (value.length() < 8)) {
			year = new FilterInt();
			monthNum = new FilterInt();
			day = new FilterInt();
		} else {
			year = new FilterInt(value.substring(0, 4));
			monthNum = new FilterInt(value.substring(4, 6));
			day = new FilterInt(value.substring(6, 8));
		}
	}

	@Override
	public String getFilterValue() {
		String strYear = year.getFilterValue();
		String strMonth = monthNum.getFilterValue();
		String strDay = day.getFilterValue();
		// Any empty part makes the whole value null.
		if ((strYear == null) || (strMonth == null) || (strDay == null)) {
			return null;
		}
		// Zero-pads each part: year 7 becomes "0007" and month 3 becomes "03"; too many digits
		// keep only the last ones, so month 123 becomes "23".
		return normalForm("000" + strYear, 4) + normalForm("0" + strMonth, 2) + normalForm("0" + strDay, 2);
	}

	//--
	private String normalForm(String value, int len) {
		return value.substring(value.length() - len);
	}

	@Override
	public String getFilterDisp() {
		String value = getFilterValue();
		if (value == null) {
			return null;
		}
		// Display text comes from the shared type of the "DA" domain element, given the
		// eight-digit value.
		return DomainColId.getDomainElem("DA").getSharedType().displayTextMul(value);
	}

	//--
	public FilterInt getYear() {
		return year;
	}

	//--
	public FilterInt getMonth() {
		return monthNum;
	}

	//--
	public FilterInt getDay() {
		return day;
	}

	//--
	public Date getDate() {
		Date date = null;
		Integer yearInt = year.getInt();
		Integer monthInt = monthNum.getInt();
		Integer dayInt = day.getInt();
		// The month is not checked here: a null month makes the unboxing below throw, the catch
		// absorbs that, and the date stays null.
		if ((yearInt == null) || (dayInt == null)) {
			return null;
		}
		try {
			// Date takes years since 1900 and zero-based months.
			date = new Date(yearInt - 1900, monthInt - 1, dayInt);
		}
		catch (Exception e) {
			// invalid components leave date null
		}
		// The constructor rolls invalid days over, so reading the parts back catches them: month 2
		// with day 30 comes back as a March date and gives null.
		if ((date == null) || (date.getYear() != (yearInt - 1900)) || (date.getMonth() != (monthInt - 1)) || (date.getDate() != dayInt)) {
			return null;
		}
		return date;
	}

	//--
	/**
	 * Get label for relative date string.
	 *
	 * @return String.
	 */
	//--
	public String getRelativeDateString() {
		Date date = getDate();
		if (date == null) {
			return null;
		}
		// The day difference is turned into a label by getConvDayNum, followed by " days".
		int d = CalendarUtil.getDaysBetween(new Date(), date);
		return getConvDayNum(d) + " days";
	}

	//--
	private String getConvDayNum(int days) {
		// 0 gives "0", a positive count gets a plus sign, and a negative count is shown without
		// its minus, so -4 gives "4".
		return (days == 0) ? "0" : ((days < 0) ? ("" + (-days)) : ("+" + days));
	}

	@Override
	public boolean filtered(String value) {
		return filtered(new FilterAbsoluteDate(value));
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
		if (! (other instanceof FilterAbsoluteDate)) {
			return false;
		}
		// Matches only the same year, month and day.
		return (compareTo(other) == 0);
	}

	@Override
	public int compareTo(FilterData other) {
		if (isNull()) {
			// A null date sorts before everything, even another null date; a non-null date sorts
			// after a null other and before any other type.
			return -1;
		}
		if ((other == null) || other.isNull()) {
			return 1;
		}
		if (! (other instanceof FilterAbsoluteDate)) {
			return -1;
		}
		FilterAbsoluteDate otherDate = (FilterAbsoluteDate) other;
		// Parts compare in the order year, month, day, so the first part that differs decides.
		int diff = year.compareTo(otherDate.getYear());
		if (diff != 0) {
			return diff;
		}
		diff = monthNum.compareTo(otherDate.getMonth());
		if (diff != 0) {
			return diff;
		}
		return day.compareTo(otherDate.getDay());
	}

	@Override
	public boolean isNull() {
		return (year == null) || year.isNull() ||
		       (monthNum == null) || monthNum.isNull() ||
		       (day == null) || day.isNull();
	}
}
