/*
 * Integer column type that keeps its parent's range filter and editing but draws each table cell
 * as the text followed by a camera icon taken from a CSS class.
 */
package com.calretro.pacs.evo.client.eptypes.number;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.number.IntValidation;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.modules.gwt.nyui.client.image.CssImage;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.InlineHTML;
import com.google.gwt.user.client.ui.Widget;

public class EPTypeImageNumber extends EPTypeNumberInt {
	public EPTypeImageNumber(EPTypeShared sharedType, Integer min, Integer max, IntValidation validation, String fillFormat) {
		super(sharedType, min, max, validation, fillFormat);
	}

	@Override
	public Widget getCell(App app, String formatedText, TableRow row) {
		// SafeHtmlUtils.fromString escapes the text, so markup in a value shows as plain
		// characters. Null text gives an empty InlineHTML, so only the icon appears.
		FlowPanel base = new FlowPanel();
		InlineHTML ih = formatedText == null ? new InlineHTML() : new InlineHTML(SafeHtmlUtils.fromString(formatedText));
		CssImage cameraIcon = new CssImage("epserv-worklist-NIMGicon");
		base.add(ih);
		base.add(cameraIcon);
		return base;
	}
}
