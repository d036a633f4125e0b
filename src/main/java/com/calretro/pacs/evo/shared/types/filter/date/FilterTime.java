/*
 * Holds a time of day as hour, minute and optional second FilterInts. parse accepts "H:M[:S]" with
 * colons or the fixed-width form "HHMM[SS]". getFilterValue always writes the compact six-digit
 * form, while getFilterDisp shows "HH:MM", with ":SS" added when useSecond is set. compareTo
 * checks hour, then minute, then second, and filtered accepts only a time that compares equal.
 */
package com.calretro.pacs.evo.shared.types.filter.date;

import com.calretro.pacs.evo.shared.types.filter.number.FilterInt;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;

public class FilterTime extends FilterData {
	private FilterInt hour;
	private FilterInt minute;
	private FilterInt second;
	/**
	 * Decides whether seconds are shown, compared and counted when testing for an empty time.
	 */
	private boolean useSecond;

	public FilterTime() {
		this(false, null);
	}

	public FilterTime(boolean useSecond, String value) {
		this.useSecond = useSecond;
		parse(value);
	}

	public FilterTime(boolean useSecond, FilterInt pHour, FilterInt pMinute) {
		this(useSecond, pHour, pMinute, null);
	}

	public FilterTime(boolean useSecond, FilterInt pHour, FilterInt pMinute,
			FilterInt pSecond) {
		super();
		this.useSecond = useSecond;
		hour = pHour;
		minute = pMinute;
		second = pSecond;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void parse(String value) {
		if (value == null || value.length() == 0) {
			hour = new FilterInt();
			minute = new FilterInt();
			second = new FilterInt();
		}else {
			int i, j;
			// Without colons the positions are fixed, so "0930" gives hour "09", minute "30" and
			// no second. Lengths other than 2, 4 or 6 (for example "9" or "093") make substring
			// throw, and characters past the sixth are ignored.
			if ((i = value.indexOf(':')) == -1) {
				hour = new FilterInt(value.substring(0,2));
				if (value.length() > 2) {
					minute = new FilterInt(value.substring(2,4));
					if (value.length() > 4) {
						second = new FilterInt(value.substring(4,6));
					}else {
						second = new FilterInt();
					}
				}else {
					minute = new FilterInt();
					second = new FilterInt();
				}
			}else {
				// With colons the parts can be any width: "9:5" gives hour "9" and minute "5", and
				// "9:05:30" also sets the second to "30".
				hour = new FilterInt(value.substring(0,i));
				if ((j = value.indexOf(':',i+1)) > -1) {
					minute = new FilterInt(value.substring(i+1,j));
					second = new FilterInt(value.substring(j+1));
				}else {
					minute = new FilterInt(value.substring(i+1));
					second = new FilterInt();
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getFilterValue() {
		// Seconds are switched on only for the getFilterDisp call and then restored, so "09:30" is
		// stored as "093000".
		boolean old_useSecond = useSecond;
		useSecond = true;
		String ret = getFilterDisp();
		useSecond = old_useSecond;
		// always with seconds, without colons
		return ret == null ? null : ret.replaceAll(":","");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getFilterDisp() {
		String strHour = hour.getFilterValue();
		String strMin = minute.getFilterValue();
		// The result is null only when both hour and minute are empty; if one of them is set, the
		// other is shown as "00".
		String ret = (strHour == null && strMin == null) ? null : 
			normalForm(strHour) + ":" + normalForm(strMin);
		if (useSecond && ret != null) {
			ret += ":" + normalForm(second.getFilterValue());
		}
		return ret;
	}

	/**
	 * Pads a value to two digits, "00" when empty.
	 */
	private String normalForm(String value) {
		if (value == null || value.trim().length() == 0) {
			return "00";
		}
		else if (value.length() == 1) {
			return "0"+value;
		}else {
			return value;
		}
	}

	public FilterInt getHour() {
		return hour;
	}

	public FilterInt getMinute() {
		return minute;
	}

	public FilterInt getSecond() {
		return second;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean filtered(String value) {
		// The tested string is parsed with this filter's useSecond, so both sides compare under
		// the same rule.
		return filtered(new FilterTime(useSecond, value));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean filtered(FilterData other) {
		boolean thisIsNull = this.isNull();
		boolean otherIsNull = other == null || other.isNull();
		if (thisIsNull && otherIsNull) {
			return true;
		}
		if (thisIsNull != otherIsNull) {
			return false;
		}
		if(!(other instanceof FilterTime)){
			return false;
		}
		return compareTo(other) == 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compareTo(FilterData other) {
		if(isNull()){
			return -1;
		}
		if(other == null || other.isNull()){
			return 1;
		}
		if(!(other instanceof FilterTime)){
			return -1;
		}
		FilterTime otherTime = (FilterTime)other;
		
		int diff = hour.compareTo(otherTime.getHour());
		if (diff != 0) {
			return diff;
		}
		diff = minute.compareTo(otherTime.getMinute());
		// Seconds are compared only when useSecond is set and hour and minute are equal; otherwise
		// two times in the same minute compare equal.
		if (useSecond && diff == 0) {
			return second.compareTo(otherTime.getSecond());
		}
		return diff;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isNull() {
		return (hour == null || hour.isNull())
		&& (minute == null || minute.isNull()
		&& (!useSecond || second == null || second.isNull()));
	}
}
