/*
 * Wraps a date filter control that has a calendar popup as a form field whose value is the
 * filter's string form. The string last loaded by setValue or captured by setAsOriginal is kept as
 * a baseline, and isDirty compares the live filter string against it. Focus handlers go to the
 * inner date object, and each change event from the popup is fired again as a value change on this
 * widget.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.date.EPFilterAbsoluteDate;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.date.EPFilterAbsoluteDateWithCalendarPopup;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;

import java.util.Date;

public class DateWidget extends ValueWidget<String>
{
    private EPFilterAbsoluteDate date;
    /**
     * Baseline for isDirty, set by setValue and setAsOriginal but not by setDateValue, so a date
     * set through setDateValue counts as a change.
     */
    private String currentValue;

    public DateWidget(boolean hasClearButton)
    {
        FlowPanel base = new FlowPanel();
        base.setStyleName("DateWidget");

        EPFilterAbsoluteDateWithCalendarPopup popup = new EPFilterAbsoluteDateWithCalendarPopup(null, null, false, hasClearButton);
        date = popup.getDateObject();
        popup.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event)
            {
                // The event carries a fixed empty string rather than the new date, so listeners
                // must call getValue to get the current filter string.
                ValueChangeEvent.fire(DateWidget.this, "");
            }
        });
        base.add(popup);
        initWidget(base);
    }

    @Override
    public void setAsOriginal()
    {
        currentValue = getValue();
    }

    @Override
    public String getValue()
    {
        return getDate().getFilterValue();
    }

    @Override
    public void setValue(String value)
    {
        // Updating the baseline together with the filter keeps a newly loaded value from counting
        // as dirty.
        currentValue = value;
        getDate().setInitFilter(value);
    }
    
    public void setDateValue(Date value){
        date.setDate(value);        
    }

    @Override
    public boolean isEmpty()
    {
        return date.getFilterValue() == null;
    }

    @Override
    public boolean isDirty()
    {
        // Null-safe comparison: a null baseline is dirty only once the filter has a value; a
        // baseline A against a null filter value is dirty, and null against null is clean.
        return currentValue != null ? !currentValue.equals(getValue()) : getValue() != null;
    }

    public EPFilterAbsoluteDate getDate()
    {
        return date;
    }

    @Override
    public HandlerRegistration addFocusHandler(FocusHandler handler)
    {
        return date.addFocusHandler(handler);
    }

    @Override
    public HandlerRegistration addBlurHandler(BlurHandler handler)
    {
        return null;
    }

}
