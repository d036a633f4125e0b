/*
 * Date-time edit type that normalises the stored value through the shared type and edits it in a
 * fresh DateTimeWidget that requires a time part.
 */
package com.calretro.pacs.evo.client.eptypes.date;

import com.calretro.pacs.evo.client.list.gui.useraccounts.DateTimeWidget;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date.EPTypeSharedDA_TM;
import com.google.gwt.user.client.ui.Widget;

public class EPTypeDA_TM extends EPTypeDate {

	DateTimeWidget dtw;

	public EPTypeDA_TM(EPTypeShared sharedType, String name) {
		super(sharedType, name);
	}

	@Override
	public Widget getEditWidgetType(String value) {
		String s = ((EPTypeSharedDA_TM) getSharedType()).getNormalForm(value);
		// A new widget is made on each call, and isChanged and getEditValue read dtw, so this
		// method must run before either of them.
		dtw = new DateTimeWidget();
		dtw.setTimePartMandatory(true);
		dtw.setValue(s);
		return dtw;
	}

	@Override
	public boolean isChanged() {
		return dtw.isDirty();
	}

	@Override
	public String getEditValue() {
		return dtw.getValue();
	}
}
