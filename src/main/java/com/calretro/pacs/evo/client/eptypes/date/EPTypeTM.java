/*
 * Time edit type that reuses one TimeWidget, offers no edit widget when the shared "TM" format is
 * empty, and has no default header filter.
 */
package com.calretro.pacs.evo.client.eptypes.date;

import com.calretro.pacs.evo.client.list.gui.useraccounts.TimeWidget;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date.EPTypeSharedTM;
import com.google.gwt.user.client.ui.Widget;

public class EPTypeTM extends EPTypeDate {

	TimeWidget timeWidget;

	public EPTypeTM(EPTypeShared sharedType) {
		super(sharedType, null);
	}

	@Override
	public Widget getEditWidgetType(String value) {
		String format = ((EPTypeSharedTM)DomainColId.getDomainElem("TM").getSharedType()).getFormat();
		// An empty "TM" format means no widget is returned, and getEditValue then stays null if no
		// widget was ever made.
		if (format.equals("")) return null;

		// The widget is created once and then refilled on each later call.
		if (timeWidget == null) {
			timeWidget = new TimeWidget();
		}
		timeWidget.setValue(value);
		return timeWidget;
	}

	@Override
	public String getEditValue() {
		if (timeWidget == null) return null;
		return timeWidget.getValue();
	}

	@Override
	public String getDefHeaderFilterValue() {
		return null;
	}
}
