/*
 * Wraps a time filter picker as a form value widget whose value is the picker's filter string. The
 * value field holds the last string passed to setValue or captured by setAsOriginal. isDirty
 * compares that stored string with what the picker now reports instead of using inherited dirty
 * tracking.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.date.EPFilterTime;
import com.calretro.pacs.evo.shared.types.filter.date.FilterTime;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;

public class TimeWidget extends ValueWidget<String> {
	
	private EPFilterTime time;
	private String value;
	
	public TimeWidget() {
		super();
		if(time == null){
			time = new EPFilterTime(true, null);
		}
		FlowPanel base = new FlowPanel();
		base.addStyleName("TimeWidget");
		base.addStyleName("epserv-date");
		base.add(time);
		initWidget(base);
	}

	@Override
	public void setAsOriginal() {
		value = getValue();
	}

	@Override
	public boolean isDirty() {
		// Null-aware comparison: a stored null with the picker at "10:00" is dirty, and both null
		// is clean.
		return value != null ? !value.equals(getValue()) : getValue() != null;
	}
	
	@Override
	public String getValue() {
		return time.getFilterValue();
	}

	@Override
	public void setValue(String value) {
		this.value = value;
		time.setInitFilter(value);
	}
	
	public void setTimeValue(FilterTime value){
		// Leaves the stored value alone, so a time set here shows as dirty until setAsOriginal.
		time.setFilter(value);
	}

	@Override
	public boolean isEmpty() {
		return time.getFilterValue() == null;
	}
	

	@Override
	public HandlerRegistration addFocusHandler(FocusHandler handler)
	{
		return time.addFocusHandler(handler);
	}

	@Override
	public HandlerRegistration addBlurHandler(BlurHandler handler)
	{
		return time.addBlurHandler(handler);
	}
}
