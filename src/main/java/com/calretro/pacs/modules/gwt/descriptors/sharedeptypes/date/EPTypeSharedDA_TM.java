/*
 * Formats and converts date-time values held as compact strings of the form YYYYMMDD_HHMMSS.
 * getNormalForm removes '.', ':' and '-' and turns spaces into the '_' separator. displayText then
 * splits at that separator and passes each half to the date and time sub-types through
 * displayTextFromTypes. convToDate and getInputString convert between this string form and
 * java.util.Date, and plusDays shifts a Date by whole days.
 */
package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date;

import java.util.Date;

public class EPTypeSharedDA_TM extends EPTypeSharedDateTimeBase {

	private static final long serialVersionUID = 1L;

	public EPTypeSharedDA_TM(){};

	public EPTypeSharedDA_TM(EPTypeSharedDA dateType, EPTypeSharedTM timeType) {
		super(dateType, timeType);
	}

	@Override
	public String displayText(String value) {
		return displayText(value, null);
	}

	@Override
	public String displayText(String value, String extraFormat) {
		// Only a '_' at index 8 marks a full date prefix; any other normal form is shown as it is.
		String s = getNormalForm(value);
		if (s.indexOf("_") == 8)
			return displayTextFromTypes(s.substring(0, 8), s.substring(9), extraFormat);
		else
			return s;
	}

	public String getNormalForm(String value) {
		if (value == null || value == "" || "null".equals(value) || "NULL".equals(value))
			return "";
		String s = value.replaceAll("[.:-]", "").replaceAll(" ", "_");
		if (s.equals("_"))
			return "";
		// A bare eight-character date gets a trailing '_' so the separator sits at index 8, e.g.
		// "2016-01-02" becomes "20160102" and then "20160102_", leaving an empty time part.
		if (s.indexOf("_") == -1 && s.length() == 8)
			s += "_";
		return s;
	}

	public boolean hasTime(Date date) {
		return (date != null && (date.getHours() > 0 || date.getMinutes() > 0 || date.getSeconds() > 0));
	}

	public Date convToDate(String sDate) {
		try {
			if (sDate == null || sDate.indexOf("_") != 8)
				return null;
			int year = Integer.parseInt(sDate.substring(0, 4));
			int month = Integer.parseInt(sDate.substring(4, 6));
			int day = Integer.parseInt(sDate.substring(6, 8));
			int hour = 0, minute = 0, second = 0;
			String time = sDate.substring(9);
			// With fewer than four time digits the time stays 00:00:00; four digits give hours and
			// minutes, and six digits add seconds.
			if (time.length() >= 4) {
				hour = Integer.parseInt(time.substring(0, 2));
				minute = Integer.parseInt(time.substring(2, 4));
				if (time.length() >= 6)
					second = Integer.parseInt(time.substring(4, 6));
			}
			// The Date constructor counts years from 1900 and months from 0, and it does not
			// reject out-of-range fields; any parse failure returns null.
			return new Date(year - 1900, month - 1, day, hour, minute, second);
		} catch (Exception e) {
			return null;
		}
	}

	public Date plusDays(Date date, int days) {
		if (date == null)
			return null;
		// The 24L literal makes the multiplication long, so a large day count does not overflow
		// int.
		return new Date(date.getTime() + days * 24L * 60 * 60 * 1000);
	}

	public String getInputString(Date date) {
		if (date == null)
			return null;
		return normal("0000", date.getYear() + 1900) + normal("00", date.getMonth() + 1) + normal("00", date.getDate()) + "_" + normal("00", date.getHours()) + normal("00", date.getMinutes()) + normal("00", date.getSeconds());
	}
	private String normal(String format, int num) {
	   // Prefixing the zero pattern and keeping the last format.length() characters pads to a
	   // fixed width, e.g. "00" + 7 gives "007", then "07".
	   String ret = format + num;
	   return ret.substring(ret.length() - format.length());
	}

}
