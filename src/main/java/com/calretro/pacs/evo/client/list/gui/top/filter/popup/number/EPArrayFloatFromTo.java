/*
 * Supplies a vertical list of float from-to range editors by overriding two hooks of
 * EPFilterVerticalArray. newElem builds each row as an EPFilterFloatFromTo that shares the same
 * bounds, validation and fill format. newArray parses a text value into an ArrayFloatFromTo. Focus
 * and blur handlers are kept in fields and attached to each row newElem builds after they are set.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup.number;

import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilterVerticalArray;
import com.calretro.pacs.evo.shared.types.filter.FilterArray;
import com.calretro.pacs.evo.shared.types.filter.number.ArrayFloatFromTo;
import com.calretro.pacs.evo.shared.types.filter.number.FilterFloatFromTo;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;

public class EPArrayFloatFromTo extends EPFilterVerticalArray<FilterFloatFromTo, EPFilterFloatFromTo> {
	/**
	 * Bounds, validation and fill format shared by every row newElem creates; the list-based
	 * constructor leaves them all null.
	 */
	private Double min;
	private Double max;
	private FloatValidation validation;
	private String fillFormat;

	private FocusHandler focusHandler;
	private BlurHandler blurHandler;
	
	public EPArrayFloatFromTo(ChangeHandler changeFilter, Double min, Double max, FloatValidation validation, String fillFormat) {
		super(changeFilter);
		this.min = min;
		this.max = max;
		this.validation = validation;
		this.fillFormat = fillFormat;
	}

	public EPArrayFloatFromTo(ChangeHandler changeFilter, FilterArray<FilterFloatFromTo> list) {
		super(changeFilter, list);
	}

	@Override
	public EPFilterFloatFromTo newElem(ChangeHandler changeFilter, FilterFloatFromTo data) {
		EPFilterFloatFromTo elem = new EPFilterFloatFromTo(changeFilter, min, max, validation, fillFormat);
		// Handlers reach only rows built after addFocusHandler or addBlurHandler was called; rows
		// that already exist are not updated here.
		if(focusHandler != null) {
			elem.addFocusHandler(focusHandler);
		}
		if(blurHandler != null) {
			elem.addBlurHandler(blurHandler);
		}
		// With null data the row is left at its initial empty state instead of calling setFilter.
		if(data != null) {
			elem.setFilter(data);
		}
		return elem;
	}

	@Override
	public FilterArray<FilterFloatFromTo> newArray(String value) {
		return new ArrayFloatFromTo(value);
	}

	@Override
	public HandlerRegistration addFocusHandler(FocusHandler handler) {
		// Only the latest handler is kept, and no registration is returned, so callers receive
		// null.
		focusHandler = handler;
		return null;
	}

	@Override
	public HandlerRegistration addBlurHandler(BlurHandler handler) {
		blurHandler = handler;
		return null;
	}
}
