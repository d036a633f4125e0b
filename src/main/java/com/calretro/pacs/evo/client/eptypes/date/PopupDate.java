/*
 * Date-picker popup that hands the chosen date to a HasSetValue receiver when it closes. Enter or
 * a change in the picker applies the date, while Escape cancels. Only the end of the picker's
 * DateInterval is used, and the receiver gets null on cancel.
 */
package com.calretro.pacs.evo.client.eptypes.date;

import com.calretro.pacs.evo.client.eptypes.HasSetValue;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.date.calendar.DatePickerWithYearSelector;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.date.calendar.datepicker.DateInterval;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.PopupPanelSmart;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.user.client.Event;

import java.util.Date;

public class PopupDate extends PopupPanelSmart implements ChangeHandler {

	private DatePickerWithYearSelector popupContent;
	private HasSetValue parent;

	/**
	 Popup with datepicker.
	 @param parent receiver of the selected date
	 */
	public PopupDate(HasSetValue parent) {
		super(true);
		this.parent = parent;
		setStyleName("epserv-worklist-popup PopupShadow");
		addStyleName("filter");
		addStyleName("toFront");
		// The popup registers itself as the picker's change handler, so picking a date closes it
		// at once with APPLY.
		setWidget(popupContent = new DatePickerWithYearSelector(null, null, this));
	}

	public void setDate(Date value) {
		// The date is stored as an interval with no start, and the calendar is moved to show that
		// date's month.
		popupContent.setValue(new DateInterval(null, value));
		popupContent.setCurrentMonth(value);
	}

	public Date getDate() {
		DateInterval ret = popupContent.getValue();
		return ret == null ? null : ret.getTo();
	}

	@Override
	protected void onPreviewNativeEvent(Event.NativePreviewEvent event) {
		// The parent's preview handling runs first; only Enter and Escape keydowns are acted on
		// here.
		super.onPreviewNativeEvent(event);
		switch (event.getTypeInt()) {
			case Event.ONKEYDOWN: {
				switch (event.getNativeEvent().getKeyCode()) {
					case KeyCodes.KEY_ENTER:
						close(ExitOper.APPLY);
						break;
					case KeyCodes.KEY_ESCAPE:
						close(ExitOper.CANCEL);
						break;
				}
				break;
			}
		}
	}

	public void close(ExitOper oper) {
		Date dateValue = null;
		switch (oper) {
			case APPLY: {
				DateInterval value;
				if (popupContent != null && (value = popupContent.getValue()) != null) {
					dateValue = value.getTo();
				}
				break;
			}
			case CANCEL: {
				break;
			}
		}
		// The receiver is always called before hiding, with null on cancel or when the picker
		// holds no value.
		parent.setValue(dateValue);
		hide();
	}

	private enum ExitOper {
		APPLY,
		CANCEL
	}

	@Override
	public void onChange(ChangeEvent event) {
		close(ExitOper.APPLY);
	}

}
