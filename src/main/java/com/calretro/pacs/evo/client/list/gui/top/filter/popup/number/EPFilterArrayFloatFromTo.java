/*
 * Adapts an EPArrayFloatFromTo list of float ranges to the EPFilter contract for
 * FilterArrayFloatFromTo values. The first two constructors build the inner list and delegate to
 * the third, which stores it and makes it this composite's widget. Every other method forwards to
 * that list, unwrapping the filter value on the way in and wrapping it on the way out.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup.number;

import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.shared.types.filter.FilterArray;
import com.calretro.pacs.evo.shared.types.filter.number.ArrayFloatFromTo;
import com.calretro.pacs.evo.shared.types.filter.number.FilterArrayFloatFromTo;
import com.calretro.pacs.evo.shared.types.filter.number.FilterFloatFromTo;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;

public class EPFilterArrayFloatFromTo extends EPFilter<FilterArrayFloatFromTo> {
	private EPArrayFloatFromTo filterWidget;

	public EPFilterArrayFloatFromTo(ChangeHandler changeFilter, Double min, Double max, FloatValidation validation, String fillFormat) {
		this(changeFilter, new EPArrayFloatFromTo(changeFilter, min, max, validation, fillFormat));
	}

	public EPFilterArrayFloatFromTo(ChangeHandler changeFilter, FilterArray<FilterFloatFromTo> list) {
		this(changeFilter, new EPArrayFloatFromTo(changeFilter, list));
	}

	/**
	 * Both other constructors end here, so filterWidget is assigned before any forwarding method
	 * can run.
	 */
	public EPFilterArrayFloatFromTo(ChangeHandler changeFilter, EPArrayFloatFromTo filter) {
		super(changeFilter);
		filterWidget = filter;
		initWidget(filter);
	}

	@Override
	public void setFilter(FilterArrayFloatFromTo filterData) {
		// A null filter is passed on as null rather than unwrapped, which avoids calling
		// getFilterData on null.
		filterWidget.setFilter(filterData == null ? null : filterData.getFilterData());
	}

	@Override
	public void setInitFilter(String value) {
		filterWidget.setInitFilter(value);
	}

	@Override
	public FilterArrayFloatFromTo getFilterData() {
		// The cast relies on the list's data being an ArrayFloatFromTo, which is the type
		// EPArrayFloatFromTo.newArray produces.
		return new FilterArrayFloatFromTo((ArrayFloatFromTo) filterWidget.getFilterData());
	}

	@Override
	public void setFocus() {
		filterWidget.setFocus();
	}

	@Override
	public void setEnabled(boolean enabled) {
		filterWidget.setEnabled(enabled);
	}

	@Override
	public HandlerRegistration addFocusHandler(FocusHandler handler) {
		// EPArrayFloatFromTo only stores the handler for rows it creates later and returns null.
		return filterWidget.addFocusHandler(handler);
	}

	@Override
	public HandlerRegistration addBlurHandler(BlurHandler handler) {
		return filterWidget.addBlurHandler(handler);
	}
}
