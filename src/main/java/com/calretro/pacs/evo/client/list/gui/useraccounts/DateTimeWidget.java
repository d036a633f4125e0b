/*
 * Combines a DateWidget and a TimeWidget into a single string value: an 8-character date part,
 * then "_" and the time part. Value changes in either child are fired again as this widget's
 * ValueChangeEvent, carrying that child's value. The clear button empties both parts. Dirty and
 * original state come from the two children, and setTimePartMandatory decides whether a missing
 * time is filled in.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;

public class DateTimeWidget extends ValueWidget<String> {

	DateWidget dw;
	TimeWidget tw;
	/**
	 * When true, getValue supplies "000000" for a missing time.
	 */
	private boolean timePartMandatory = false;
	private String currentValue;

	public DateTimeWidget() {
		FlowPanel fp = new FlowPanel();
		fp.setStyleName("DateTimeWidget");
		fp.add(dw = new DateWidget(false));
		fp.add(tw = new TimeWidget());
		ImageButton btnClear = new ImageButton(ImageButtonType.CLOSE, Messages.INSTANCE.BUTTON_CLEAR());
		fp.add(btnClear);
		btnClear.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				dw.setDateValue(null);
				tw.setTimeValue(null);
			}
		});

		dw.addValueChangeHandler(new ValueChangeHandler<String>() {
			@Override
			public void onValueChange(ValueChangeEvent<String> event) {
				// The fired event carries only the date part, not the combined value.
				ValueChangeEvent.fire(DateTimeWidget.this, event.getValue());
				// Choosing a date while the time is empty fills in "00:00", so the combined value
				// gains a time part.
				if (tw.isEmpty()) {
					tw.setValue("00:00");
				}
			}
		});
		tw.addValueChangeHandler(new ValueChangeHandler<String>() {
			@Override
			public void onValueChange(ValueChangeEvent<String> event) {
				ValueChangeEvent.fire(DateTimeWidget.this, event.getValue());
			}
		});
		initWidget(fp);
	}

	@Override
	public void setAsOriginal() {
		dw.setAsOriginal();
		tw.setAsOriginal();
	}

	@Override
	public String getValue() {
		// Returns null without a date. Otherwise it returns the date, plus "_" and the time when a
		// time exists or is required, so a date X with no time and the flag set gives X +
		// "_000000".
		String timeVal = tw.getValue();
		if (timeVal == null && isTimePartMandatory()) {
			timeVal = "000000";
		}
		return dw.getValue() == null ? null : dw.getValue() + (timeVal != null ? "_" + timeVal : "");

	}

	@Override
	public boolean isDirty() {
		return dw.isDirty() || tw.isDirty();
	}

	@Override
	public void setValue(final String value) {
		currentValue = value;
		String date = null;
		String time = null;
		// The value is split only when "_" sits at index 8, with the first 8 characters as the
		// date and the rest after "_" as the time. Any other form sets both parts to null.
		if (value.indexOf("_") == 8) {
			date = value.substring(0, 8);
			time = value.substring(9);
		}
		dw.setValue(date);
		tw.setValue(time);

	}

	@Override
	public boolean isEmpty() {
		// Counts as empty if either the date or the time is missing.
		return dw.isEmpty() || tw.isEmpty();
	}
	
	/**
	 * Sets the two parts directly, without touching currentValue.
	 */
	public void setValue(final String date, final String time) {
		dw.setValue(date);
		tw.setValue(time);
	}

	@Override
	public HandlerRegistration addFocusHandler(final FocusHandler handler) {
		// The handler is added to both children, but the returned registration only covers the
		// time widget.
		dw.addHandler(handler, FocusEvent.getType());
		return tw.addHandler(handler, FocusEvent.getType());
	}

	@Override
	public HandlerRegistration addBlurHandler(final BlurHandler handler) {
		dw.addHandler(handler, BlurEvent.getType());
		return tw.addHandler(handler, BlurEvent.getType());
	}

	public boolean isTimePartMandatory() {
		return timePartMandatory;
	}

	public void setTimePartMandatory(final boolean timePartMandatory) {
		this.timePartMandatory = timePartMandatory;
	}
}
