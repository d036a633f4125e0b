/*
 * Column type edited through a password box. Each getEditWidget call makes a new box and keeps it
 * in pp, and getEditValue reads the text of that latest box.
 */
package com.calretro.pacs.evo.client.eptypes.string;

import com.calretro.pacs.evo.client.eptypes.EPType;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.PasswordBox;
import com.google.gwt.user.client.ui.Widget;

public class EPTypepw extends EPType {

	PasswordBox pp;

	public EPTypepw(EPTypeShared sharedType) {
		super(sharedType);
	}

	@Override
	public Widget getEditWidget(String value) {
		pp = new PasswordBox();
		pp.setValue(value);
		return pp;
	}

	@Override
	public String getEditValue() {
		return pp.getText();
	}
}
