package com.calretro.pacs.evo.client.list.gui.top.filter.popup.date.calendar.datepicker;

import java.util.Date;

/**
 * A range of dates from one day to another; either end may be open (null).
 */
public class DateInterval {

	private final Date from;
	private final Date to;

	public DateInterval(Date from, Date to) {
		this.from = from;
		this.to = to;
	}

	public Date getFrom() {
		return from;
	}

	public Date getTo() {
		return to;
	}
}
