/*
 * Adapts an EPArrayIntFromTo list of integer ranges to the EPFilter contract for
 * FilterArrayIntFromTo values. The first two constructors build the inner list and delegate to the
 * third, which stores it and makes it this composite's widget. Every other method forwards to that
 * list, unwrapping the filter value on the way in and wrapping it on the way out.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup.number;

import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.shared.types.filter.FilterArray;
import com.calretro.pacs.evo.shared.types.filter.number.ArrayIntFromTo;
import com.calretro.pacs.evo.shared.types.filter.number.FilterArrayIntFromTo;
import com.calretro.pacs.evo.shared.types.filter.number.FilterIntFromTo;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;

public class EPFilterArrayIntFromTo extends EPFilter<FilterArrayIntFromTo> {
	private EPArrayIntFromTo filterWidget;

	public EPFilterArrayIntFromTo(ChangeHandler changeFilter, Integer min, Integer max, IntValidation validation, String fillFormat) {
		this(changeFilter, new EPArrayIntFromTo(changeFilter, min, max, validation, fillFormat));
	}

	public EPFilterArrayIntFromTo(ChangeHandler changeFilter, FilterArray<FilterIntFromTo> list) {
		this(changeFilter, new EPArrayIntFromTo(changeFilter, list));
	}

	/**
	 * Both other constructors end here, so filterWidget is assigned before any forwarding method
	 * can run.
	 */
	public EPFilterArrayIntFromTo(ChangeHandler changeFilter, EPArrayIntFromTo filter) {
		super(changeFilter);
		filterWidget = filter;
		initWidget(filter);
	}

	@Override
	public void setFilter(FilterArrayIntFromTo filterData) {
		// A null filter is passed on as null rather than unwrapped, which avoids calling
		// getFilterData on null.
		filterWidget.setFilter(filterData == null ? null : filterData.getFilterData());
	}

	@Override
	public void setInitFilter(String value) {
		filterWidget.setInitFilter(value);
	}

	@Override
	public FilterArrayIntFromTo getFilterData() {
		// The cast relies on the list's data being an ArrayIntFromTo, which is the type
		// EPArrayIntFromTo.newArray produces.
		return new FilterArrayIntFromTo((ArrayIntFromTo) filterWidget.getFilterData());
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
		// EPArrayIntFromTo only stores the handler for rows it creates later and returns null.
		return filterWidget.addFocusHandler(handler);
	}

	@Override
	public HandlerRegistration addBlurHandler(BlurHandler handler) {
		return filterWidget.addBlurHandler(handler);
	}

}
