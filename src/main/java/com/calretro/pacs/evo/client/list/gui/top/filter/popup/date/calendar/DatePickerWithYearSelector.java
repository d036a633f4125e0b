package com.calretro.pacs.evo.client.list.gui.top.filter.popup.date.calendar;

import com.calretro.pacs.evo.client.list.gui.top.filter.popup.date.EPFilterAbsoluteDateFromToWithCalendar;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.date.calendar.datepicker.DateInterval;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.datepicker.client.DatePicker;
import com.google.gwt.user.datepicker.client.DefaultCalendarView;
import com.google.gwt.user.datepicker.client.DefaultMonthSelector;

import java.util.Date;

/**
 * Calendar of the date filters, with month and year arrows. Its value is a date interval: in a
 * from/to filter a picked day sets the end whose radio button is selected; alone (no parent) a
 * picked day sets the "to" end and is reported to the select handler.
 */
public class DatePickerWithYearSelector extends Composite implements HasValue<DateInterval> {

	private final EPFilterAbsoluteDateFromToWithCalendar parent;
	private final ChangeHandler selectHandler;
	private final DatePicker datePicker;
	private DateInterval value;
	private boolean enabled = true;

	/**
	 * @param parent the from/to filter whose selected end a picked day sets, or null
	 * @param changeFilter the filter's change handler; the parent reports changes to it through
	 *            its value change handler
	 * @param selectHandler told when a day is picked, or null
	 */
	public DatePickerWithYearSelector(EPFilterAbsoluteDateFromToWithCalendar parent, ChangeHandler changeFilter,
			ChangeHandler selectHandler) {
		this.parent = parent;
		this.selectHandler = selectHandler;
		datePicker = new EPDatePicker();
		datePicker.setYearArrowsVisible(true);
		datePicker.addValueChangeHandler(new ValueChangeHandler<Date>() {
			@Override
			public void onValueChange(ValueChangeEvent<Date> event) {
				if (enabled) {
					pick(event.getValue());
				}
			}
		});
		initWidget(datePicker);
		setStyleName("epserv-DatePicker");
	}

	private void pick(Date day) {
		DateInterval old = value;
		if (parent != null && parent.getFromto() != null && parent.getFromto().isFromSelected()) {
			value = new DateInterval(day, old == null ? null : old.getTo());
		} else if (parent != null) {
			value = new DateInterval(old == null ? null : old.getFrom(), day);
		} else {
			value = new DateInterval(null, day);
		}
		ValueChangeEvent.fire(this, value);
		if (selectHandler != null) {
			selectHandler.onChange(null);
		}
	}

	@Override
	public DateInterval getValue() {
		return value;
	}

	@Override
	public void setValue(DateInterval value) {
		setValue(value, false);
	}

	@Override
	public void setValue(DateInterval value, boolean fireEvents) {
		this.value = value;
		Date shown = null;
		if (value != null) {
			boolean from = parent != null && parent.getFromto() != null && parent.getFromto().isFromSelected();
			shown = from ? value.getFrom() : value.getTo();
		}
		datePicker.setValue(shown, false);
		if (fireEvents) {
			ValueChangeEvent.fire(this, value);
		}
	}

	/**
	 * Shows the month of the date; a null date leaves the month shown.
	 */
	public void setCurrentMonth(Date date) {
		if (date != null) {
			datePicker.setCurrentMonth(date);
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (enabled) {
			removeStyleDependentName("disabled");
		} else {
			addStyleDependentName("disabled");
		}
	}

	@Override
	public HandlerRegistration addValueChangeHandler(ValueChangeHandler<DateInterval> handler) {
		return addHandler(handler, ValueChangeEvent.getType());
	}

	/**
	 * GWT's date picker on the calendar model that names the days and months as the filters do.
	 */
	private static class EPDatePicker extends DatePicker {
		EPDatePicker() {
			super(new DefaultMonthSelector(), new DefaultCalendarView(), new EPCalendarModel());
		}
	}
}
