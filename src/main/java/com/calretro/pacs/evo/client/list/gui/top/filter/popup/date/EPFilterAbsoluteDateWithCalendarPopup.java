/*
 * Wraps an absolute-date field in a flex-row panel and attaches a calendar popup that opens when
 * the field gains focus. A date picked in the popup is written into the field and reported through
 * changeValue. That call notifies the filter's own change handler and also fires a native change
 * event on this widget, so listeners added through addChangeHandler hear it too. When this class
 * builds the field itself, typed changes flow the other way: an open popup is kept in step with
 * the typed date before the change is reported. Filter data, focus, enabling and focus/blur
 * handlers are all handed to the inner field.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup.date;

import com.calretro.pacs.evo.client.eptypes.HasSetValue;
import com.calretro.pacs.evo.client.eptypes.date.PopupDate;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.shared.types.filter.date.FilterAbsoluteDate;
import com.google.gwt.dom.client.Document;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.HasChangeHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;

import java.util.Date;

public class EPFilterAbsoluteDateWithCalendarPopup extends EPFilter<FilterAbsoluteDate> implements HasChangeHandlers {

	private EPFilterAbsoluteDate date;
	private PopupDate popup;

	public EPFilterAbsoluteDateWithCalendarPopup(ChangeHandler changeFilter, EPFilterAbsoluteDate dateParam, boolean useRelativeRange, boolean hasClearButton) {
		super(changeFilter);
		this.date = dateParam;
		// Only a field built here gets getDateChangeHandler; a field passed in keeps the handler
		// it was built with, so this class's popup sync is not attached to it.
		if (this.date == null)
			this.date = new EPFilterAbsoluteDate(getDateChangeHandler(), useRelativeRange, hasClearButton);

		FlowPanel panel = new FlowPanel();
		panel.addStyleName("epserv-date");
		panel.addStyleName("FlexRow");
		panel.add(this.date);

		popup = new PopupDate(new HasSetValue() {

			@Override
			public void setValue(Date value) {
				if (date != null) {
					date.setDate(value);
					changeValue();
				}
			}
		});

		date.addFocusHandler(new FocusHandler() {

			@Override
			public void onFocus(FocusEvent event) {
				// The popup is positioned and seeded only when not already open, so focusing the
				// field again while picking does not move the popup or reset the date shown in it.
				if (!popup.isShowing()) {
					popup.showRelative(panel);
					popup.setDate(date.getDate());
				}
			}
		});

		initWidget(panel);
	}

	private ChangeHandler getDateChangeHandler() {
		return new ChangeHandler() {

			@Override
			public void onChange(ChangeEvent event) {
				Date dateValue = date.getDate();
				// The popup follows the typed date only while it is open and only for a non-null
				// date, so clearing the field leaves the popup on its last date; changeValue runs
				// in every case.
				if (popup.isShowing() && dateValue != null) {
					popup.setDate(dateValue);
				}
				changeValue();
			}
		};
	}

	@Override
	public void setFilter(FilterAbsoluteDate filterData) {
		date.setFilter(filterData);
	}

	@Override
	public void setInitFilter(String value) {
		setFilter(new FilterAbsoluteDate(value));
	}

	@Override
	public FilterAbsoluteDate getFilterData() {
		return date.getFilterData();
	}

	@Override
	public void setFocus() {
		date.setFocus();
	}

	@Override
	protected void changeValue() {
		super.changeValue();
		// The native event is fired with this widget as source, so handlers registered by
		// addChangeHandler run after the handler passed to the superclass.
		ChangeEvent.fireNativeEvent(Document.get().createChangeEvent(), this);
	}

	public EPFilterAbsoluteDate getDateObject() {
		return date;
	}

	public void setSelected(Date date) {

	}

	public void setDate(Date date) {
		this.date.setDate(date);
	}

	public Date getDate() {
		// Guards against a missing field, returning null instead of throwing.
		return date == null ? null : date.getDate();
	}

	@Override
	public void setEnabled(boolean enabled) {
		date.setEnabled(enabled);
	}

	public HandlerRegistration addChangeHandler(ChangeHandler handler) {
		return addHandler(handler, ChangeEvent.getType());
	}

	@Override
	public HandlerRegistration addFocusHandler(FocusHandler handler) {
		return date.addFocusHandler(handler);
	}

	@Override
	public HandlerRegistration addBlurHandler(BlurHandler handler) {
		return date.addBlurHandler(handler);
	}
}
