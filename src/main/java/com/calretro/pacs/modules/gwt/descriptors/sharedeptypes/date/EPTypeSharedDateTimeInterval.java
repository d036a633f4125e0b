/*
 * Displays a signed count of seconds as a duration text. displayText splits the absolute value
 * into days, hours, minutes and seconds, and puts the day count with its localized term in front
 * when it is nonzero. The layout is chosen by matching the format against the first four entries
 * of formatValues, falling back to hh:mm:ss.
 */
package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;

import java.io.Serializable;
import java.util.Map;

/**
 * Time interval type
 * Format - "H:M:S", "H:M", "M", "H, M",
 * H - hours, M - minutes, S - seconds,
 *
 */
public class EPTypeSharedDateTimeInterval extends EPTypeShared implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String LOCTERMKEY_DAYS = "days";
	public static final String LOCTERMKEY_HOURS = "hours";
	public static final String LOCTERMKEY_MINS = "mins";

	/**
	 * Used as the format whenever displayText receives null; it is matched against the
	 * formatValues entries with equals.
	 */
	private String actualFormat;
	public String[] formatValues;

	/**
	 * Supplies the words for days, hours and minutes, looked up by the LOCTERMKEY constants.
	 */
	private Map<String, String> localizedTerms;

	public EPTypeSharedDateTimeInterval() {
	}

	public EPTypeSharedDateTimeInterval(String actualFormat, String[] formatValues, Map<String, String> localizedTerms) {
		this.formatValues = formatValues;
		this.actualFormat = actualFormat;
		this.localizedTerms = localizedTerms;
	}


	@Override
	public String displayText(String value) {
		return displayText(value, null);
	}

	@Override
	public String displayText(String value, String format) {
		if (format == null)
			format = actualFormat;

		if (value == null || value.length() == 0)
			return "";

		long minutesInSeconds = 60, hoursInSeconds = minutesInSeconds * 60, daysInSeconds = hoursInSeconds * 24;
		StringBuffer sb = new StringBuffer();

		// Parse input
		long interval = 0;
		boolean neg = false;
		try {
			// The sign is kept apart and the magnitude is split, so -3700 shows as "-01:01:40" in
			// the default layout.
			interval = Long.parseLong(value);
			if (interval < 0) {
				neg = true;
				interval = -interval;
			}
		} catch (NumberFormatException ex) { // truly incoming string value not recognised
			sb.append("'" + value + "'");
		}

		// get literal values section
		long elapsedDays = interval / daysInSeconds;
		interval = interval % daysInSeconds;
		long elapsedHours = interval / hoursInSeconds;
		interval = interval % hoursInSeconds;
		long elapsedMinutes = interval / minutesInSeconds;
		interval = interval % minutesInSeconds;
		long elapsedSeconds = interval;

		if (neg)
			sb.append("-");

		String elapsedDaysText = String.valueOf(elapsedDays);
		String elapsedHoursText = leftPad(elapsedHours, 2, '0');
		String elapsedMinutesText = leftPad(elapsedMinutes, 2, '0');
		String elapsedSecondsText = leftPad(elapsedSeconds, 2, '0');

		// Days appear only when nonzero, so the chosen layout covers just the part below a day;
		// with the minutes layout, 90061 seconds shows as 1 day followed by 61 minutes.
		if (elapsedDays != 0)
			sb.append(elapsedDaysText).append(" " + localizedTerms.get(LOCTERMKEY_DAYS) + ", ");

		// detect exact formatter
		if (formatValues[0].equals(format)) // hh:mm:ss
			sb.append(elapsedHoursText + ":" + elapsedMinutesText + ":" + elapsedSecondsText);
		else if (formatValues[1].equals(format)) // hh:mm
			sb.append(elapsedHoursText + ":" + elapsedMinutesText);
		else if (formatValues[2].equals(format)) // mm
			sb.append((elapsedHours * 60L + elapsedMinutes)).append(" " + localizedTerms.get(LOCTERMKEY_MINS));
		else if (formatValues[3].equals(format))
			sb.append(elapsedHoursText).append(" " + localizedTerms.get(LOCTERMKEY_HOURS) + ", ").
					append(elapsedMinutesText).append(" " + localizedTerms.get(LOCTERMKEY_MINS));
		else
			sb.append(elapsedHoursText + ":" + elapsedMinutesText + ":" + elapsedSecondsText); // default

		return sb.toString();
	}

	public static String leftPad(long num, int length, char padChar) {
		char [] zeros = new char[length];
		for (int i = 0; i < zeros.length; i ++)
			zeros[i] = padChar;
		// Prepending length pad characters and keeping the last length characters pads short
		// numbers, e.g. leftPad(5, 2, '0') builds "005" and returns "05".
		String strRes = String.valueOf(zeros) + String.valueOf(num);
		return (strRes.substring(strRes.length() - length));
	}

}
