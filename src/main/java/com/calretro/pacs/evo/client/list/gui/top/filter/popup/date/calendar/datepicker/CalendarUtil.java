package com.calretro.pacs.evo.client.list.gui.top.filter.popup.date.calendar.datepicker;

import com.calretro.pacs.evo.client.list.gui.top.filter.popup.date.calendar.EPCalendarModel;

import java.util.Date;

/**
 * Date arithmetic of the date filters and the calendar; the plain arithmetic is GWT's
 * CalendarUtil, the week start is the one the calendar shows.
 */
public class CalendarUtil {

	public static void addDaysToDate(Date date, int days) {
		com.google.gwt.user.datepicker.client.CalendarUtil.addDaysToDate(date, days);
	}

	public static void addMonthsToDate(Date date, int months) {
		com.google.gwt.user.datepicker.client.CalendarUtil.addMonthsToDate(date, months);
	}

	public static int getDaysBetween(Date start, Date finish) {
		return com.google.gwt.user.datepicker.client.CalendarUtil.getDaysBetween(start, finish);
	}

	/**
	 * Moves the date back to the first day of its week, the day the calendar starts its weeks
	 * with.
	 */
	public static void setFirstDayOfWeek(Date date) {
		int offset = date.getDay() - EPCalendarModel.getStartingDayOfWeek();
		addDaysToDate(date, offset < 0 ? -(offset + 7) : -offset);
	}

	/**
	 * The date as a filter string YYYYMMDD, or null for no date.
	 */
	public static String getDateString(Date date) {
		if (date == null) {
			return null;
		}
		int year = date.getYear() + 1900;
		int month = date.getMonth() + 1;
		int day = date.getDate();
		return (year < 1000 ? "0" : "") + (year < 100 ? "0" : "") + (year < 10 ? "0" : "") + year
				+ (month < 10 ? "0" : "") + month + (day < 10 ? "0" : "") + day;
	}
}
