/*
 * Supplies a vertical list of integer from-to range editors by overriding two hooks of
 * EPFilterVerticalArray. newElem builds each row as an EPFilterIntFromTo that shares the same
 * bounds, validation and fill format. newArray parses a text value into an ArrayIntFromTo. Focus
 * and blur handlers are kept in fields and attached to each row newElem builds after they are set.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup.number;

import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilterVerticalArray;
import com.calretro.pacs.evo.shared.types.filter.FilterArray;
import com.calretro.pacs.evo.shared.types.filter.number.ArrayIntFromTo;
import com.calretro.pacs.evo.shared.types.filter.number.FilterIntFromTo;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;

public class EPArrayIntFromTo extends EPFilterVerticalArray<FilterIntFromTo, EPFilterIntFromTo> {
	/**
	 * Bounds, validation and fill format shared by every row newElem creates; the list-based
	 * constructor leaves them all null.
	 */
	private Integer min;
	private Integer max;
	private IntValidation validation;
	private String fillFormat;

	private FocusHandler focusHandler;
	private BlurHandler blurHandler;
	
	public EPArrayIntFromTo(ChangeHandler changeFilter, Integer min, Integer max, IntValidation validation, String fillFormat) {
		super(changeFilter);
		this.min = min;
		this.max = max;
		this.validation = validation;
		this.fillFormat = fillFormat;
	}

	public EPArrayIntFromTo(ChangeHandler changeFilter, FilterArray<FilterIntFromTo> list) {
		super(changeFilter, list);
	}

	@Override
	public EPFilterIntFromTo newElem(ChangeHandler changeFilter, FilterIntFromTo data) {
		EPFilterIntFromTo elem = new EPFilterIntFromTo(changeFilter, min, max, validation, fillFormat);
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
	public FilterArray<FilterIntFromTo> newArray(String value) {
		return new ArrayIntFromTo(value);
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
