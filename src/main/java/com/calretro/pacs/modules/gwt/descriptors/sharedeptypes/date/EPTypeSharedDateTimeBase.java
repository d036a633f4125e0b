/*
 * Shows a combined date-time by delegating each half to a held date type and time type.
 */
package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date;

public class EPTypeSharedDateTimeBase extends EPTypeSharedDate {

	private static final long serialVersionUID = 1L;

	protected EPTypeSharedDA dateType;
	protected EPTypeSharedTM timeType;

	protected EPTypeSharedDateTimeBase(){};

	public EPTypeSharedDateTimeBase(EPTypeSharedDA dateType, EPTypeSharedTM timeType) {
		this.dateType = dateType;
		this.timeType = timeType;
	}

	protected String displayTextFromTypes(String date, String time, String extraFormat) {
		// Both formats may come in one string split by a newline: "M d, Y\nH:M" sends the first
		// line to the date type and the rest to the time type.
		int i = (extraFormat == null ? -1: extraFormat.indexOf((char) 10)); // \n
		String dateFormat = (i > -1 ? extraFormat.substring(0, i): extraFormat);
		String timeFormat = (i > -1 ? extraFormat.substring(i + 1): null);
		return dateType.displayText(date, dateFormat) + " " + timeType.displayText(time, timeFormat);
	}

	public EPTypeSharedDA getDateType() {
		return dateType;
	}

	public EPTypeSharedTM getTimeType() {
		return timeType;
	}
}
