/*
 * Column type for whole numbers, shaped like the decimal type: a between/not-between range filter
 * built from the constructor's bounds, validation and fill format, and an IntegerWidget editor
 * whose value is returned as a string. getEditWidgetType stores the widget in the inherited
 * editWidget, which getEditValue reads, so it must be called first.
 */
package com.calretro.pacs.evo.client.eptypes.number;

import com.calretro.pacs.evo.client.eptypes.EPType;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.ContextTypeBaseForCells;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilterNegate;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.number.EPFilterArrayIntFromTo;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.number.EPFilterInt;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.number.IntValidation;
import com.calretro.pacs.evo.client.list.gui.useraccounts.IntegerWidget;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

public class EPTypeNumberInt extends EPType {
	/**
	 * Passed unchanged to the integer range filter each time getFilter runs.
	 */
	private Integer min;
	private Integer max;
	private IntValidation validation;
	private String fillFormat;
	private EPFilterInt filterFloat;

	public EPTypeNumberInt(EPTypeShared sharedType, Integer min, Integer max, IntValidation validation, String fillFormat) {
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

		// Each call builds a new range filter and wraps it so the user can switch between the
		// localized is-between and is-not-between labels.
		EPFilterArrayIntFromTo childFilter = new EPFilterArrayIntFromTo(changeFilter, min, max, validation, fillFormat);
		return new EPFilterNegate<>(changeFilter, childFilter, isBetween, isNotBetween);
	}

	@Override
	public Widget getEditWidgetType(String value) {
		editWidget = new IntegerWidget();
		Integer dblValue = null;
		try {
			// Integer.parseInt rejects null as well as text such as "123.5" or "abc", and any of
			// these leaves the widget empty.
			dblValue = Integer.parseInt(value);
		} catch (NumberFormatException ignored) {}
		((IntegerWidget) editWidget).setValue(dblValue);
		return editWidget;
	}

	@Override
	public String getEditValue() {
		// Null means either that no edit widget has been made yet or that the widget holds no
		// value.
		if (editWidget == null) {
			return null;
		}
		if (((IntegerWidget) editWidget).getValue() == null) {
			return null;
		}
		return ((IntegerWidget) editWidget).getValue().toString();
	}

	@Override
	public List<ContextTypeBaseForCells> getContextItems() {
		List<ContextTypeBaseForCells> list = super.getContextItems();

		return list;
	}

	@Override
	public String getSample() {
		return "123";
	}
}
