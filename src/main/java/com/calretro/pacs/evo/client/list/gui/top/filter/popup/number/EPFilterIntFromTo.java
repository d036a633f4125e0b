/*
 * Integer range filter made of two EPFilterInt boxes managed by an anonymous EPFromTo. The
 * constructor gives EPFromTo its three hooks: one builds a labelled box for each end, and two
 * create IntFromTo values, from a string or from two end filters. The EPFilter methods forward to
 * that widget, unwrapping FilterIntFromTo on input and wrapping it on output.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup.number;

import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFromTo;
import com.calretro.pacs.evo.shared.types.filter.FilterFromTo;
import com.calretro.pacs.evo.shared.types.filter.number.FilterInt;
import com.calretro.pacs.evo.shared.types.filter.number.FilterIntFromTo;
import com.calretro.pacs.evo.shared.types.filter.number.IntFromTo;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;

public class EPFilterIntFromTo extends EPFilter<FilterIntFromTo> {
	private String fillFormat;
	private EPFromTo<FilterInt, EPFilterInt> filterWidget;
	
	public EPFilterIntFromTo(ChangeHandler changeFilter, final Integer min, final Integer max, final IntValidation validation, String pFillFormat) {
		super(changeFilter);
		
		// Set before the anonymous EPFromTo is created because its newElem reads this field when
		// it builds each box.
		fillFormat = pFillFormat;

		// Entries 0 and 1 hold the FILTER_INT_MIN message and entries 2 and 3 hold FILTER_INT_MAX;
		// EPFilterInt uses the texts it receives only when there are exactly two.
		String[] loc = new String[4];
		loc[0] = Messages.INSTANCE.FILTER_INT_MIN();
		loc[1] = Messages.INSTANCE.FILTER_INT_MIN();
		loc[2] = Messages.INSTANCE.FILTER_INT_MAX();
		loc[3] = Messages.INSTANCE.FILTER_INT_MAX();
		
		filterWidget = new EPFromTo<FilterInt, EPFilterInt>(changeFilter, loc) {
			@Override
			public EPFilterInt newElem(ChangeHandler changeFilter, FilterInt data, String[] texts) {
				// Every box shares the same bounds, validation and fill format; setFilter with
				// null data leaves it empty.
				EPFilterInt box = new EPFilterInt(changeFilter, min, max, validation, fillFormat, texts);
				box.setFilter(data);
				return box;
			}

			@Override
			public FilterFromTo<FilterInt> newFromTo(String value) {
				return new IntFromTo(value);
			}

			@Override
			public FilterFromTo<FilterInt> newFromTo(FilterInt from, FilterInt to) {
				return new IntFromTo(from, to);
			}
		};
			
		initWidget(filterWidget);
	}
	
	@Override
	public void setFilter(FilterIntFromTo filterData) {
		// A null filter is passed on as null rather than unwrapped.
		filterWidget.setFilter(filterData == null ? null : filterData.getFilterData());
	}
	
	@Override
	public void setInitFilter(String value) {
		filterWidget.setInitFilter(value);
	}

	@Override
	public FilterIntFromTo getFilterData() {
		// The cast relies on the widget's value being an IntFromTo, which is the only type both
		// newFromTo hooks produce.
		return new FilterIntFromTo((IntFromTo)filterWidget.getFilterData());
	}

	@Override
	public void setFocus() {
		filterWidget.setFocus();
	}

	@Override
	public void setEnabled(boolean enabled) {
		filterWidget.setEnabled(enabled);
	}

	protected EPFromTo<FilterInt, EPFilterInt> getFilterWidget() {
		return filterWidget;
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
