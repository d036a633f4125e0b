/*
 * Range of two FilterDateTimeInterval bounds, each built from its text by newElem and joined by
 * SEP in the text form.
 */
package com.calretro.pacs.evo.shared.types.filter.date;

import com.calretro.pacs.evo.shared.types.filter.FilterFromTo;

/**
 * Date range.
 */

public class DateTimeIntervalFromTo extends FilterFromTo<FilterDateTimeInterval> {

  /**
   * Separator between the two bounds in the text form.
   */
  private static final String SEP = "-";

	//--
	public DateTimeIntervalFromTo() {
		this((String) null);
	}

	//--
	public DateTimeIntervalFromTo(String pValue) {
		super(SEP, pValue);
	}

	//--
	public DateTimeIntervalFromTo(FilterDateTimeInterval pFrom, FilterDateTimeInterval pTo) {
		super(SEP, pFrom, pTo);
	}

	@Override
	public FilterDateTimeInterval newElem(String value) {
		return new FilterDateTimeInterval(value);
	}
}
