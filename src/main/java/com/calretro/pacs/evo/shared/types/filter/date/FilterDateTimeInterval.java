/*
 * Holds a duration as day, hour, minute and second FilterInts, and stores it as a total number of
 * seconds. parse rounds the seconds and splits them into the four fields; getFilterValue adds them
 * back up. getFilterDisp shows them as "D d. HH:MM:SS". compareTo orders by day, then hour, minute
 * and second, and filtered accepts only an interval that compares equal.
 */
package com.calretro.pacs.evo.shared.types.filter.date;

import com.calretro.pacs.evo.shared.types.filter.number.FilterInt;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;

import java.math.BigInteger;

public class FilterDateTimeInterval extends FilterData {
	private FilterInt m_day;
	private FilterInt m_hour;
	private FilterInt m_minute;
	private FilterInt m_second;
	
	public FilterDateTimeInterval(){
		this(null);
	}

	public FilterDateTimeInterval(String value) {
		parse(value);
	}

	public FilterDateTimeInterval(FilterInt pDay, FilterInt pHour, FilterInt pMinute, FilterInt pSecond) {
		m_day = pDay;
		m_hour = pHour;
		m_minute = pMinute;
		m_second = pSecond;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void parse(String value) {
		if (value == null || value.length() == 0) {
			m_day = new FilterInt();
			m_hour = new FilterInt();
			m_minute = new FilterInt();
			m_second = new FilterInt();
		}else {
			// Float.parseFloat throws NumberFormatException for text that is not a number. Adding
			// 0.5 before the cast rounds to whole seconds, so "90061.6" becomes 90062.
			float f = Float.parseFloat(value);
			int intVal = (int)(f+0.5);
			BigInteger result = new BigInteger(intVal+"");
			// split the total seconds into days, hours, minutes and seconds
			BigInteger days = result.divide(new BigInteger("86400"));
			int day = days.intValue();
			// Worked through for 90062: 1 day is removed, leaving 3662, which gives 1 hour, then
			// 62 gives 1 minute and 2 seconds.
			if (day > 0) {
				result = result.subtract(days.multiply(new BigInteger("86400")));
			}
			int intResult = result.intValue();
			int hours = intResult / 3600;
			intResult = intResult - hours * 3600;
			int minutes = intResult / 60;
			int seconds = intResult - minutes * 60;

			m_day = new FilterInt(day);
			m_hour = new FilterInt(hours);
			m_minute = new FilterInt(minutes);
			m_second = new FilterInt(seconds);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getFilterValue() {
		// A part with no value counts as zero, so an empty interval is written as "0". Otherwise 1
		// d, 1 h, 1 min and 2 s give 86400 + 3600 + 60 + 2 = 90062, the inverse of parse.
		long ret = m_day.getInt() == null ? 0 : m_day.getInt()*(60*60*24);
		ret += m_hour.getInt() == null ? 0 : m_hour.getInt()*(60*60);
		ret += m_minute.getInt() == null ? 0 : m_minute.getInt()*60;
		ret += m_second.getInt() == null ? 0 : m_second.getInt();
		return ret+"";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getFilterDisp() {
		if(isNull()){
			return null;
		}
		String strDay = m_day.getFilterValue();
		String strHour = m_hour.getFilterValue();
		String strMin = m_minute.getFilterValue();
		String strSec = m_second.getFilterValue();
		// Each part goes through normalForm, so an empty part shows as "00".
		return normalForm(strDay) + " d. " + normalForm(strHour) + ":" + normalForm(strMin) + ":" + normalForm(strSec);
	}

	/**
	 * Pads a value to two digits, "00" when empty.
	 */
	private String normalForm(String value){
		// Values of two or more characters are kept as they are, so a day count of 123 stays
		// "123".
		if (value == null || value.trim().length() == 0) {
			return "00";
		}
		else if (value.length() == 1) {
			return "0"+value;
		}
		else {
			return value;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean filtered(String value) {
		return filtered(new FilterDateTimeInterval(value));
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
		if(!(other instanceof FilterDateTimeInterval)){
			return false;
		}
		// Matching means equality in all four fields, as decided by compareTo.
		return compareTo(other) == 0;
	}

	public FilterInt getDay() {
		return m_day;
	}

	public FilterInt getHour() {
		return m_hour;
	}

	public FilterInt getMinute() {
		return m_minute;
	}

	public FilterInt getSecond() {
		return m_second;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compareTo(FilterData other) {
		// An empty interval sorts before everything, even another empty one, and a non-empty one
		// sorts after an empty or null one.
		if(isNull()){
			return -1;
		}
		if(other == null || other.isNull()){
			return 1;
		}
		if(!(other instanceof FilterDateTimeInterval)){
			return -1;
		}
		FilterDateTimeInterval otherTime = (FilterDateTimeInterval)other;
		
		// The first field that differs decides the order, using FilterInt.compareTo.
		int diff = m_day.compareTo(otherTime.getDay());
		if (diff != 0) {
			return diff;
		}
		diff = m_hour.compareTo(otherTime.getHour());
		if (diff != 0) {
			return diff;
		}
		diff = m_minute.compareTo(otherTime.getMinute());
		if (diff != 0) {
			return diff;
		}
		return m_second.compareTo(otherTime.getSecond());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isNull() {
		return (m_day == null || m_day.isNull())
		&& (m_hour == null || m_hour.isNull())
		&& (m_minute == null || m_minute.isNull() && (m_second == null || m_second.isNull()));
	}
}
