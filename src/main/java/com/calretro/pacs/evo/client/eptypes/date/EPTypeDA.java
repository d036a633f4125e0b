/*
 * Date edit type that reuses one DateWidget across edits and also takes dates pushed in through
 * HasSetValue. The static divideFormatStr splits a date format into three date fields and the two
 * separators between them.
 */
package com.calretro.pacs.evo.client.eptypes.date;

import com.calretro.pacs.evo.client.eptypes.HasSetValue;
import com.calretro.pacs.evo.client.list.gui.useraccounts.DateWidget;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date.EPTypeSharedDA;
import com.google.gwt.user.client.ui.Widget;

import java.util.Date;

public class EPTypeDA extends EPTypeDate implements HasSetValue {

	/**
	 * Characters counted as date-field letters; every other character belongs to a separator run.
	 */
	private static String DMY = "DdMmYy$";

	DateWidget dateWidget;

	public EPTypeDA(EPTypeShared sharedType, String name) {
		super(sharedType, name);
	}

	@Override
	public Widget getEditWidgetType(String value) {
		// The widget is created once and then reused, so getEditValue returns null until this
		// method has been called.
		if (dateWidget == null) {
			dateWidget = new DateWidget(true);
		}
		dateWidget.setValue(value);
		return dateWidget;
	}

	@Override
	public void setValue(Date value) {
		// Dates pushed in before any widget exists are dropped.
		if (dateWidget != null) {
			dateWidget.setDateValue(value);
		}
	}

	@Override
	public String getEditValue() {
		if (dateWidget == null) {
			return null;
		}
		return dateWidget.getValue();
	}

	public static String[] divideFormatStr(String format) {
		if (format == null || format.length() == 0) {
			// If no format, return the initial mask string.
			return new String[] { "M", " ", "d", ",", "Y" };
		}
		// Splits the format into five parts: date part, separator, date part, separator, date part.
		String[] result = { "", "", "", "", "" };
		int current = 0;
		// isDMY is -1 for a separator character and the letter's index otherwise, so runs of one
		// letter stay together. For example, "dd.MM.yyyy" becomes "dd", ".", "MM", ".", "yyyy";
		// parts after the fifth are ignored.
		int isDMY = DMY.indexOf(format.charAt(0));
		for (int i = 0; i < format.length() && current < 5; ++i) {
			if ((current == 0 || current == 2 || current == 4) && EPTypeSharedDA.EMPTYSIGN == format.charAt(i)) {
				result[current] += " ";   // Empty signs inside the date parts are shown as spaces.
			} else {
				result[current] += format.charAt(i);
			}
			if (i + 1 < format.length()) {
				int isNextDMY = DMY.indexOf(format.charAt(i + 1));
				if (isDMY != isNextDMY) {
					++current;
					isDMY = isNextDMY;
				}
			}
		}
		// A date part that is a lone "D" is lowercased to "d".
		if ("D".equals(result[0])) result[0] = "d";
		if ("D".equals(result[2])) result[2] = "d";
		if ("D".equals(result[4])) result[4] = "d";
		return result;
	}
}
