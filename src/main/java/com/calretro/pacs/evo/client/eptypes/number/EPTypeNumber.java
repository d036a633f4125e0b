/*
 * Column type for decimal numbers: it builds a between/not-between range filter and edits values
 * in a NumberWidget, turning the widget's number back into a string. The bounds, validation and
 * fill format from the constructor go only to the range filter. getEditWidgetType stores the
 * widget in the inherited editWidget, which getEditValue reads, so it must run first.
 */
package com.calretro.pacs.evo.client.eptypes.number;

import com.calretro.pacs.evo.client.eptypes.EPType;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.ContextTypeBaseForCells;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilterNegate;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.number.EPFilterArrayFloatFromTo;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.number.EPFilterInt;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.number.FloatValidation;
import com.calretro.pacs.evo.client.list.gui.useraccounts.NumberWidget;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

public class EPTypeNumber extends EPType {
	/**
	 * These four values are passed unchanged to the range filter each time getFilter runs.
	 */
	private Double min;
	private Double max;
	private FloatValidation validation;
	private String fillFormat;
	private EPFilterInt filterInt;

	public EPTypeNumber(EPTypeShared sharedType, Double min, Double max, FloatValidation validation, String fillFormat) {
		super(sharedType);
		this.min = min;
		this.max = max;
		this.validation = validation;
		this.fillFormat = fillFormat;
	}

	@Override
	public String getStyleName() {
		return "epserv-NumberType";
	}

	@Override
	public EPFilter<?> getFilter(ChangeHandler changeFilter) {
		String isBetween = Messages.INSTANCE.MELLEVEX_IMFILTERDATE_IS_BETWEEN();
		String isNotBetween = Messages.INSTANCE.MELLEVEX_IMFILTERDATE_IS_NOT_BETWEEN();

		// A new range filter is built on every call. It is wrapped so the user can switch between
		// the localized is-between and is-not-between labels, and changeFilter is given to both
		// the filter and the wrapper.
		EPFilterArrayFloatFromTo childFilter = new EPFilterArrayFloatFromTo(changeFilter, min, max, validation, fillFormat);
		return new EPFilterNegate<>(changeFilter, childFilter, isBetween, isNotBetween);
	}

	@Override
	public Widget getEditWidgetType(String value) {
		editWidget = new NumberWidget();
		Double dblValue = null;
		try {
			// Text that does not parse as a decimal, such as "abc", leaves the widget empty
			// instead of failing.
			dblValue = Double.parseDouble(value);
		} catch (NumberFormatException ignored) {}
		((NumberWidget) editWidget).setValue(dblValue);
		return editWidget;
	}

	@Override
	public String getEditValue() {
		// Null comes back both before any edit widget exists and when the widget holds no value,
		// never an empty string.
		if (editWidget == null) {
			return null;
		}
		if (((NumberWidget) editWidget).getValue() == null) {
			return null;
		}
		return ((NumberWidget) editWidget).getValue().toString();
	}

	@Override
	public List<ContextTypeBaseForCells> getContextItems() {
		List<ContextTypeBaseForCells> list = super.getContextItems();

		return list;
	}

	@Override
	public String getSample() {
		return "123.5";
	}
}
