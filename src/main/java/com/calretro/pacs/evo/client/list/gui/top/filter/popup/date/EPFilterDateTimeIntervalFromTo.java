/*
 * Edits a from/to pair of durations by wrapping a generic EPFromTo widget whose two ends are
 * EPFilterDateTimeInterval editors. The anonymous subclass tells EPFromTo how to build each end
 * and how to create the pair, either from a string or from two intervals. Every public method here
 * passes straight through to that widget.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup.date;

import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFromTo;
import com.calretro.pacs.evo.shared.types.filter.FilterFromTo;
import com.calretro.pacs.evo.shared.types.filter.date.DateTimeIntervalFromTo;
import com.calretro.pacs.evo.shared.types.filter.date.FilterDateTimeInterval;
import com.calretro.pacs.evo.shared.types.filter.date.FilterDateTimeIntervalFromTo;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;

public class EPFilterDateTimeIntervalFromTo extends EPFilter<FilterDateTimeIntervalFromTo> {
    
    private EPFromTo<FilterDateTimeInterval, EPFilterDateTimeInterval> filterWidget;

    public EPFilterDateTimeIntervalFromTo(ChangeHandler changeFilter) {
        super(changeFilter);
        // Each override supplies one factory: newElem builds an end editor, and both newFromTo
        // methods build a DateTimeIntervalFromTo.
        filterWidget = new EPFromTo<FilterDateTimeInterval, EPFilterDateTimeInterval>(changeFilter) {
            @Override
            public EPFilterDateTimeInterval newElem(ChangeHandler changeFilter, FilterDateTimeInterval data, String[] texts) {
                // Each end is built with false as its first argument and filled with the given
                // data right away.
                EPFilterDateTimeInterval box = new EPFilterDateTimeInterval(false, changeFilter);
                box.setFilter(data);
                return box;
            }

            @Override
            public FilterFromTo<FilterDateTimeInterval> newFromTo(String value) {
                return new DateTimeIntervalFromTo(value);
            }

            @Override
            public FilterFromTo<FilterDateTimeInterval> newFromTo(FilterDateTimeInterval from, FilterDateTimeInterval to) {
                return new DateTimeIntervalFromTo(from, to);
            }
        };
        initWidget(filterWidget);
    }

    @Override
    public void setFilter(FilterDateTimeIntervalFromTo filterData) {
        // A null filter passes null to the wrapped widget. Otherwise the inner from/to value is
        // passed on.
        filterWidget.setFilter(filterData == null ? null : filterData.getFilterData());
    }

    @Override
    public void setInitFilter(String value) {
        filterWidget.setInitFilter(value);
    }

    @Override
    public FilterDateTimeIntervalFromTo getFilterData() {
        // The cast holds when the wrapped widget's result comes from the newFromTo overrides
        // above, since both of them build a DateTimeIntervalFromTo.
        return new FilterDateTimeIntervalFromTo((DateTimeIntervalFromTo)filterWidget.getFilterData());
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
        // Unlike the other two editors here, this returns the wrapped widget's registration to the
        // caller instead of null.
        return filterWidget.addFocusHandler(handler);
    }

    @Override
    public HandlerRegistration addBlurHandler(BlurHandler handler) {
        return filterWidget.addBlurHandler(handler);
    }
}
