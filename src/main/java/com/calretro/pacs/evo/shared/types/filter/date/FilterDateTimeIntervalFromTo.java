/*
 * Adapts a from-to range of durations to the FilterData contract by passing parsing, output,
 * matching and ordering to the DateTimeIntervalFromTo held in data. When data is null, filtered
 * accepts everything, compareTo returns -1 and isNull is true.
 */
package com.calretro.pacs.evo.shared.types.filter.date;

import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;

public class FilterDateTimeIntervalFromTo extends FilterData {
	private DateTimeIntervalFromTo data;

	public FilterDateTimeIntervalFromTo(){
		data = new DateTimeIntervalFromTo();
	}

	/**
	 * pData is stored as given; filtered, compareTo and isNull check it for null, but parse,
	 * getFilterValue and getFilterDisp use it directly.
	 */
	public FilterDateTimeIntervalFromTo(DateTimeIntervalFromTo pData){
		data = pData;
	}

	public FilterDateTimeIntervalFromTo(String value) {
		data = new DateTimeIntervalFromTo(value);
	}

	public FilterDateTimeIntervalFromTo(FilterDateTimeInterval pFrom, FilterDateTimeInterval pTo) {
		data = new DateTimeIntervalFromTo(pFrom, pTo);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void parse(String value) {
		data.parse(value);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getFilterValue() {
		return data.getFilterValue();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getFilterDisp() {
		return data.getFilterDisp();
	}

	public DateTimeIntervalFromTo getFilterData() {
		return data;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean filtered(String value) {
		// The tested string is read as a total number of seconds and turned into a
		// FilterDateTimeInterval before the range check.
		return filtered(new FilterDateTimeInterval(value));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean filtered(FilterData other) {
		return data == null ? true : data.filtered(other);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compareTo(FilterData other) {
		return data == null ? -1 : data.compareTo(other);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isNull() {
		return data == null ||  data.isNull();
	}
}
