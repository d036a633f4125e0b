/*
 * Single numeric input for a float filter value, backed by a FloatBox. Key-down input goes through
 * FloatNumbersOnly with the given bounds and validation. A key-up handler calls changeValue only
 * when the box value differs from oldValue. Every programmatic write (constructor, setFilter,
 * setDouble) resets oldValue from the box, so the next key-up reports only what the user changes
 * after that write.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup.number;

import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.shared.types.filter.number.FilterFloat;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.FloatBox;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.shared.HandlerRegistration;

public class EPFilterFloat extends EPFilter<FilterFloat> {
	private FloatBox floatBox;
	private String fillFormat;
	/**
	 * Last value reported or written; null when the box holds no value.
	 */
	private Double oldValue = null;

	public EPFilterFloat(ChangeHandler changeFilter, Double min, Double max, FloatValidation validation, String fillFormat) {
		this(changeFilter, min, max, validation, fillFormat, null);
	}

	public EPFilterFloat(ChangeHandler changeFilter, Double min, Double max, FloatValidation validation, String fillFormat, String[] texts) {
		super(changeFilter);

		this.fillFormat = fillFormat;

		// texts is used only with exactly two entries: the first goes to the FloatBox constructor
		// and the second becomes the box's title tooltip; any other length, or null, gives a plain
		// box.
		if(texts == null || texts.length != 2) {
			initWidget(floatBox = new FloatBox());
		}
		else {
			floatBox = new FloatBox(texts[0]);
			floatBox.setTitle(texts[1]);
			initWidget(floatBox);
		}

		floatBox.addKeyDownHandler(new FloatNumbersOnly(min, max, validation));
		floatBox.addKeyUpHandler(new KeyUpHandler() {
			@Override
			public void onKeyUp(KeyUpEvent event) {
				Double newValue = floatBox.getValue();
				// Fires on empty to value, value to empty, or one value to another; repeated
				// key-ups that leave the value unchanged stay silent.
				if(oldValue == null && newValue != null || oldValue != null && !oldValue.equals(newValue)) {
					oldValue = newValue;
					changeValue();
				}
			}
		});
		oldValue = floatBox.getValue();
		floatBox.setStyleName("epserv-worklist-popup-filter-Input TextInput");
	}

	@Override
	public void setFilter(FilterFloat filterData) {
		if(filterData == null || filterData.getDouble() == null) {
			floatBox.setValue(null);
		}
		else {
			if(fillFormat == null) {
				floatBox.setValue(filterData.getDouble());
			}
			else {
				// Padding example: fillFormat "0000" and 5.0 give s "5.0", then
				// "00005.0".substring(3) is "05.0", so the text is left-filled from fillFormat up
				// to its length; a value as long as fillFormat or longer is kept as is.
				String s = "" + filterData.getDouble();
				if(s.length() < fillFormat.length()) {
					s = (fillFormat + s).substring(s.length());
				}
				floatBox.setText(s);
			}
		}
		// Resynced so that this write is not reported as a user change on the next key-up.
		oldValue = floatBox.getValue();
	}
	
	@Override
	public void setInitFilter(String value) {
		setFilter(new FilterFloat(value));
	}

	@Override
	public void setFocus() {
		floatBox.setFocus(true);
	}

	@Override
	public FilterFloat getFilterData() {
		// Built from the raw text, so padded text is what the filter value receives.
		return new FilterFloat(floatBox.getText());
	}

	public void setDouble(double value) {
		floatBox.setValue(value);
		oldValue = floatBox.getValue();
	}

	@Override
	public void setEnabled(boolean enabled) {
		floatBox.setEnabled(enabled);
	}

	public FloatBox getFloatBox() {
		return floatBox;
	}

	@Override
	public HandlerRegistration addFocusHandler(FocusHandler handler) {
		return floatBox.addFocusHandler(handler);
	}
	
	@Override
	public HandlerRegistration addBlurHandler(BlurHandler handler) {
		return floatBox.addBlurHandler(handler);
	}
	
	
}
