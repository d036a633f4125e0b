/*
 * Edits a time range by handing two time widgets to an EPFromTo, whose anonymous subclass supplies
 * the factories it needs: newElem builds a time box without seconds and preloads it with data, and
 * the two newFromTo overrides build a TimeFromTo from a string or from two times. Every other
 * method forwards to that inner widget, unwrapping or wrapping the range in FilterTimeFromTo on
 * the way.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup.date;

import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFromTo;
import com.calretro.pacs.evo.shared.types.filter.FilterFromTo;
import com.calretro.pacs.evo.shared.types.filter.date.FilterTime;
import com.calretro.pacs.evo.shared.types.filter.date.FilterTimeFromTo;
import com.calretro.pacs.evo.shared.types.filter.date.TimeFromTo;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;

public class EPFilterTimeFromTo extends EPFilter<FilterTimeFromTo> {

    private EPFromTo<FilterTime,EPFilterTime> filterWidget;
    
    public EPFilterTimeFromTo(ChangeHandler changeFilter) {
        super(changeFilter);
        filterWidget = new EPFromTo<FilterTime,EPFilterTime>(changeFilter) {

            @Override
            public EPFilterTime newElem(ChangeHandler changeFilter,FilterTime data,String[] texts) {
                // false leaves out the seconds box; the texts argument is not used here.
                EPFilterTime box = new EPFilterTime(false, changeFilter);
                box.setFilter(data);
                return box;
            }

            @Override
            public FilterFromTo<FilterTime> newFromTo(String value) {
                return new TimeFromTo(value);
            }

            @Override
            public FilterFromTo<FilterTime> newFromTo(FilterTime from, FilterTime to) {
                return new TimeFromTo(from,to);
            }
        };
        initWidget(filterWidget);
    }
    
    @Override
    public void setFilter(FilterTimeFromTo filterData) {
        // A null filter is passed down as null rather than unwrapped.
        filterWidget.setFilter(filterData==null?null:filterData.getFilterData());
    }

    @Override
    public void setInitFilter(String value) {
        filterWidget.setInitFilter(value);
    }
    
    @Override
    public FilterTimeFromTo getFilterData() {
        // The cast expects a TimeFromTo, the type both newFromTo overrides here produce.
        return new FilterTimeFromTo((TimeFromTo)filterWidget.getFilterData());
    }

    @Override
    public void setFocus() {
        filterWidget.setFocus();
    }

    @Override
    public void setEnabled(boolean enabled) {
        filterWidget.setEnabled(enabled);
    }

    @Override
    public HandlerRegistration addFocusHandler(FocusHandler handler) {
        // Unlike EPFilterTime, the inner widget's registration is returned to the caller.
        return filterWidget.addFocusHandler(handler);
    }

    @Override
    public HandlerRegistration addBlurHandler(BlurHandler handler) {
        return filterWidget.addBlurHandler(handler);
    }   
}
