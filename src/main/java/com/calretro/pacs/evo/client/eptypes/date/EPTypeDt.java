/*
 * Edits a date with an optional time in a new DateTimeWidget and converts the edited text back
 * through the shared Dt type. The stored value is split into an eight-character date and a time by
 * the position of the space.
 */
package com.calretro.pacs.evo.client.eptypes.date;

import com.calretro.pacs.evo.client.list.gui.useraccounts.DateTimeWidget;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date.EPTypeSharedDt;
import com.google.gwt.user.client.ui.Widget;

public class EPTypeDt extends EPTypeDate {

	private EPTypeDA partDate;
	private EPTypeTM partTime;

	private boolean hasTimePart = true;

	private DateTimeWidget dateTimeWidget;

	public EPTypeDt(EPTypeShared sharedType, String name) {
		super(sharedType, name);
	}

	@Override
	public Widget getEditWidgetType(String value) {
		// Expects an 8-digit date, optionally followed by a space and the time part.
		String date = null;
		String time = null;
		if (value != null && value != "" && !"null".equals(value) && !"NULL".equals(value)) {
			// Strips '.', ':' and '-' so that "dddd-dd-dd hh:mm" becomes eight date digits, a
			// space, then "hhmm".
			String s = value.replaceAll("[.:-]", "");
			if (!s.equals("_")) {
				int p = s.indexOf(" ");
				// A bare eight-character date gets a trailing space, so the time substring comes
				// out empty; if the space falls anywhere but position 8, both parts stay null.
				if (p == -1 && s.length() == 8) {
					s += " ";
					p = 8;
				}
				if (p == 8) {
					date = s.substring(0, 8);
					// When setHasTimePart(false) was called, the time is dropped and only the date
					// is edited.
					if (hasTimePart) {
						time = s.substring(9);
					}
				}
			}
		}
		dateTimeWidget = new DateTimeWidget();
		dateTimeWidget.setValue(date, time);
		return dateTimeWidget;
	}

	@Override
	public boolean isChanged() {
		return dateTimeWidget.isDirty();
	}

	@Override
	public String getEditValue() {
		return ((EPTypeSharedDt) getSharedType()).convertIntoDt(dateTimeWidget.getValue());
	}

	public void setHasTimePart(boolean hasTimePart) {
		this.hasTimePart = hasTimePart;
	}
}
