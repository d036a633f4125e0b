/*
 * Adapts the EPArrayTimeFromTo widget to the EPFilter contract for FilterArrayTimeFromTo values.
 * Each call is forwarded to the inner widget. setFilter unwraps the outer filter into its inner
 * data, and a null filter is passed on as null. getFilterData casts the widget's data to
 * ArrayTimeFromTo and wraps it. The same change handler is given to both the superclass and the
 * inner widget.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup.date;

import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.shared.types.filter.FilterArray;
import com.calretro.pacs.evo.shared.types.filter.date.ArrayTimeFromTo;
import com.calretro.pacs.evo.shared.types.filter.date.FilterArrayTimeFromTo;
import com.calretro.pacs.evo.shared.types.filter.date.FilterTimeFromTo;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;

public class EPFilterArrayTimeFromTo extends EPFilter<FilterArrayTimeFromTo> {
	private EPArrayTimeFromTo filterWidget;

	public EPFilterArrayTimeFromTo(ChangeHandler changeFilter, FilterArray<FilterTimeFromTo> list) {
		super(changeFilter);
		initWidget(filterWidget = new EPArrayTimeFromTo(changeFilter, list));
	}

	@Override
	public void setFilter(FilterArrayTimeFromTo filterData) {
		filterWidget.setFilter(filterData == null ? null : filterData.getFilterData());
	}

	@Override
	public void setInitFilter(String value) {
		filterWidget.setInitFilter(value);
	}

	@Override
	public FilterArrayTimeFromTo getFilterData() {
		// A new wrapper is built on each call; the cast throws ClassCastException if the widget
		// returns data of another type.
		return new FilterArrayTimeFromTo((ArrayTimeFromTo) filterWidget.getFilterData());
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
		return filterWidget.addFocusHandler(handler);
	}

	@Override
	public HandlerRegistration addBlurHandler(BlurHandler handler) {
		return filterWidget.addBlurHandler(handler);
	}
}
