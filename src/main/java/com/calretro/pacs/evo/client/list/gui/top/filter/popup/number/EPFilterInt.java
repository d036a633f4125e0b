/*
 * Single numeric input for an integer filter value, backed by an IntBox. Key-down input goes
 * through NumbersOnly with the given bounds and validation. A key-up handler calls changeValue
 * only when the box value differs from oldValue. Every programmatic write (constructor, setFilter,
 * setInt) resets oldValue from the box, so the next key-up reports only what the user changes
 * after that write.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup.number;

import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.shared.types.filter.number.FilterInt;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.IntBox;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.shared.HandlerRegistration;

public class EPFilterInt extends EPFilter<FilterInt> {
	private IntBox intBox;
	private String fillFormat;
	/**
	 * Last value reported or written; null when the box holds no value.
	 */
	private Integer oldValue = null;

	public EPFilterInt(ChangeHandler changeFilter, Integer min, Integer max, IntValidation validation, String fillFormat) {
		this(changeFilter, min, max, validation, fillFormat, null);
	}

	public EPFilterInt(ChangeHandler changeFilter, Integer min, Integer max, IntValidation validation, String fillFormat, String[] texts) {
		super(changeFilter);

		this.fillFormat = fillFormat;

		// texts is used only with exactly two entries: the first goes to the IntBox constructor
		// and the second becomes the box's title tooltip; any other length, or null, gives a plain
		// box.
		if(texts == null || texts.length != 2) {
			initWidget(intBox = new IntBox());
		}
		else {
			intBox = new IntBox(texts[0]);
			intBox.setTitle(texts[1]);
			initWidget(intBox);
		}

		intBox.addKeyDownHandler(new NumbersOnly(min, max, validation));
		intBox.addKeyUpHandler(new KeyUpHandler() {
			@Override
			public void onKeyUp(KeyUpEvent event) {
				Integer newValue = intBox.getValue();
				// Fires on empty to value, value to empty, or one value to another; repeated
				// key-ups that leave the value unchanged stay silent.
				if(oldValue == null && newValue != null || oldValue != null && !oldValue.equals(newValue)) {
					oldValue = newValue;
					changeValue();
				}
			}
		});
		oldValue = intBox.getValue();
		intBox.setStyleName("epserv-worklist-popup-filter-Input TextInput");
	}

	@Override
	public void setFilter(FilterInt filterData) {
		if(filterData == null || filterData.getInt() == null) {
			intBox.setValue(null);
		}
		else {
			if(fillFormat == null) {
				intBox.setValue(filterData.getInt());
			}
			else {
				// Padding example: fillFormat "000" and 7 give s "7", then "0007".substring(1) is
				// "007", so the text is left-filled from fillFormat up to its length; a value as
				// long as fillFormat or longer is kept as is.
				String s = "" + filterData.getInt();
				if(s.length() < fillFormat.length()) {
					s = (fillFormat + s).substring(s.length());
				}
				intBox.setText(s);
			}
		}
		// Resynced so that this write is not reported as a user change on the next key-up.
		oldValue = intBox.getValue();
	}
	
	@Override
	public void setInitFilter(String value) {
		setFilter(new FilterInt(value));
	}

	@Override
	public void setFocus() {
		intBox.setFocus(true);
	}

	@Override
	public FilterInt getFilterData() {
		// Built from the raw text, so padded text such as "007" is what the filter value receives.
		return new FilterInt(intBox.getText());
	}

	public void setInt(int value) {
		intBox.setValue(value);
		oldValue = intBox.getValue();
	}

	@Override
	public void setEnabled(boolean enabled) {
		intBox.setEnabled(enabled);
	}

	public IntBox getIntBox() {
		return intBox;
	}

	@Override
	public HandlerRegistration addFocusHandler(FocusHandler handler) {
		return intBox.addFocusHandler(handler);
	}
	
	@Override
	public HandlerRegistration addBlurHandler(BlurHandler handler) {
		return intBox.addBlurHandler(handler);
	}
	
	
}
