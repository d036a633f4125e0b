/*
 * A filter editor made of one text box. setFilter and setInitFilter write a FilterDummy's value
 * into the box, getFilterData builds a new FilterDummy from its text, and each key release calls
 * the inherited changeValue.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup;

import com.calretro.pacs.evo.shared.types.filter.FilterDummy;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.shared.HandlerRegistration;

public class EPFilterDummy extends EPFilter<FilterDummy> {
	private TextBox text;
	public EPFilterDummy(ChangeHandler changeFilter) {
		super(changeFilter);
		// The text field is assigned inside initWidget, and this must happen before the key
		// handler is attached to it.
		initWidget(text = new TextBox());
		text.addKeyUpHandler(new KeyUpHandler() {
			@Override
			public void onKeyUp(KeyUpEvent event) {
				changeValue();
			}
		});
	}

	@Override
	public void setFilter(FilterDummy filterData) {
		// A null filter and a null filter value both display as an empty box, so setValue never
		// receives null.
		String s = (filterData == null)? "" : filterData.getFilterValue();
		text.setValue((s == null)? "": s);
	}

	@Override
	public void setInitFilter(String sValue) {
		setFilter(new FilterDummy(sValue));
	}

	@Override
	public void setFocus() {
		text.setFocus(true);
	}

	@Override
	public FilterDummy getFilterData() {
		// Each call builds a new FilterDummy from the box's current text, including when it is
		// empty.
		return new FilterDummy(text.getText());
	}

	@Override
	public void setEnabled(boolean enabled) {
		text.setEnabled(enabled);
	}
	@Override
	public HandlerRegistration addFocusHandler(FocusHandler handler) {
		// Listeners are registered on the inner text box, and the returned registration removes
		// them from it.
		return text.addFocusHandler(handler);
	}
	@Override
	public HandlerRegistration addBlurHandler(BlurHandler handler) {
		return text.addBlurHandler(handler);
	}
}
