/*
 * Combines a date filter, a weekday choice and a time-of-day range into one filter whose string
 * form is "(date)(day)(time)". parse cuts the string at its parentheses and builds the three
 * sub-filters. getFilterValue writes the same layout back and getFilterDisp joins the non-empty
 * displays with spaces. filtered wraps a tested value in a FilterDate and requires every non-empty
 * part to accept it. The weekday and time parts are built with the localization in loc, so loc has
 * to be set before parse runs, as the first constructor does.
 */
package com.calretro.pacs.evo.shared.types.filter.date;

import com.calretro.pacs.evo.shared.types.filter.FilterLocalizationIf;
import com.calretro.pacs.evo.shared.types.filter.FilterMultiChoice;
import com.calretro.pacs.evo.shared.types.filter.FilterNegate;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;

/**
 * Date filter made of a date part, a weekday part and a time part,
 * stored as "(date)(day)(time)".
 */
public class FilterDateTime extends FilterData {

	FilterLocalizationIf loc;
	private FilterDateComplex date;
	private FilterNegate day;
	private FilterNegate time;

	public FilterDateTime(FilterLocalizationIf loc, String value) {
		this.loc = loc;
		parse(value);
	}

	public FilterDateTime(FilterLocalizationIf loc, FilterDateComplex pDate,
			FilterNegate pDay, FilterNegate pTime) {
		super();
		this.loc = loc;
		date = pDate;
		day = pDay;
		time = pTime;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void parse(String value) {
		// A value of -1 marks a segment as not found, and the matching sub-filter is then built
		// from null.
		int startDate = -1, endDate = -1, startDay = -1, endDay = -1, startTime = -1, endTime = -1;
		if (value != null && value.trim().length() > 0) {
			// Text without a leading parenthesis is taken whole as the date part and leaves day
			// and time empty; for "(X)(Y)(Z)" the indices come out as date 1..2, day 4..5 and time
			// 7..8.
			if (value.charAt(0) != '(') {
				startDate = 0;
				endDate = value.length();
			} else if ((endDate = value.indexOf(')')) > -1) {
				startDate = 1;
				if (value.length() > endDate + 1
						&& value.charAt(endDate + 1) == '(') {
					// The search starts at the '(' after the date segment, so the first ')' found
					// closes the day segment.
					if ((endDay = value.indexOf(')', endDate + 1)) > -1) {
						startDay = endDate + 2;
						if (value.length() > endDay + 1
								&& value.charAt(endDay + 1) == '(') {
							if ((endTime = value.indexOf(')', endDay + 1)) > -1) {
								startTime = endDay + 2;
							}
						}
					}
				}
			}
		}
		date = new FilterDateComplex(endDate > -1 ? value.substring(startDate,
				endDate) : null);
		// Requiring endDay > startDay turns an empty "()" into null; in "(X)()(Z)" both indices
		// are 4, so no weekdays are selected.
		day = new FilterNegate(loc, new FilterMultiChoice(
				loc.getShortNameWeekdays(), endDay > -1 && endDay > startDay ?
						value.substring(startDay, endDay)
						: null));
		time = new FilterNegate(loc, new FilterArrayTimeFromTo(),
				endTime > -1 && endTime > startTime ?
						value.substring(startTime, endTime) : null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getFilterValue() {
		StringBuffer sb = new StringBuffer();
		sb.append('(');
		String s;
		if ((s = date.getFilterValue()) != null) {
			sb.append(s);
		}
		sb.append(")(");
		if (day != null && (s = day.getFilterValue()) != null) {
			sb.append(s);
		}
		sb.append(")(");
		if ((s = time.getFilterValue()) != null) {
			sb.append(s);
		}
		sb.append(')');
		// When all three parts are empty the result is "()()()", which is returned as null so that
		// an empty filter has no stored value.
		return "()()()".equals(sb.toString()) ? null : sb.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getFilterDisp() {
		StringBuffer sb = new StringBuffer();
		String s;
		if ((s = date.getFilterDisp()) != null) {
			sb.append(s);
		}
		if (day != null && (s = day.getFilterDisp()) != null) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(s);
		}
		if ((s = time.getFilterDisp()) != null) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(s);
		}
		return sb.length() > 0 ? sb.toString() : null;
	}

	public FilterDateComplex getDate() {
		return date;
	}

	public FilterNegate getDay() {
		return day;
	}

	public FilterNegate getTime() {
		return time;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean filtered(String value) {
		return filtered(new FilterDate(value));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean filtered(FilterData other) {
		boolean thisIsNull = isNull();
		boolean otherIsNull = other == null || other.isNull();
		if (thisIsNull && otherIsNull) {
			return true;
		}
		// Beyond the null checks, only FilterDate values are tested; any other type fails the
		// filter.
		if (thisIsNull != otherIsNull || !(other instanceof FilterDate)) {
			return false;
		}
		// Empty parts are skipped, so only the parts that are set constrain the match.
		if (date != null && !date.isNull() && !date.filtered(other)) {
			return false;
		}
		if (day != null && !day.isNull() && !day.filtered(other)) {
			return false;
		}
		if (time != null && !time.isNull() && !time.filtered(other)) {
			return false;
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compareTo(FilterData other) {
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isNull() {
		return (date == null || date.isNull()) && (day == null || day.isNull())
				&& (time == null || time.isNull());
	}
}
