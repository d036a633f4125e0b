/*
 * Edits a duration as four integer boxes (days, hours, minutes and seconds) laid out in a row with
 * colon labels between them. setFilter copies the parts of a FilterDateTimeInterval into the
 * boxes, getFilterData assembles a new one from them, and enable, focus-handler and blur-handler
 * calls go to every box.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup.date;

import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.number.EPFilterInt;
import com.calretro.pacs.evo.shared.types.filter.date.FilterDateTimeInterval;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

public class EPFilterDateTimeInterval extends EPFilter<FilterDateTimeInterval> {

    private EPFilterInt day;
    private EPFilterInt hour;
    private EPFilterInt minute;
    private EPFilterInt second;

    public EPFilterDateTimeInterval(boolean useSecond, ChangeHandler changeFilter) {
        super(changeFilter);
        HorizontalPanel panel = new HorizontalPanel();

        // The bounds passed here are day 0 to 999999, hour 0 to 23, and minute and second 0 to 59.
        panel.add(day = new EPFilterInt(changeFilter, 0, 999999, null, null, new String[]{Messages.INSTANCE.DATE_FORMAT_DAY(), Messages.INSTANCE.termDAY()}));
        panel.add(getSeparator());
        panel.add(hour = new EPFilterInt(changeFilter, 0, 23, null, "00", new String[]{Messages.INSTANCE.TIME_FORMAT_HOUR(), Messages.INSTANCE.termHOUR()}));
        panel.add(getSeparator());
        panel.add(minute = new EPFilterInt(changeFilter, 0, 59, null, "00", new String[]{Messages.INSTANCE.TIME_FORMAT_MINUTE(), Messages.INSTANCE.termMINUTE()}));
        panel.add(getSeparator());
        panel.add(second = new EPFilterInt(changeFilter, 0, 59, null, "00", new String[]{Messages.INSTANCE.TIME_FORMAT_SECOND(), Messages.INSTANCE.termSECOND()}));
        
        // The day box gets its own style class and the three time boxes share another; the
        // TextInput class is added to all four.
        day.setStyleName("epserv-worklist-popup-filter-DayBoxInterval TextInput");
        hour.setStyleName("epserv-worklist-popup-filter-TimeBox TextInput");
        minute.setStyleName("epserv-worklist-popup-filter-TimeBox TextInput");
        second.setStyleName("epserv-worklist-popup-filter-TimeBox TextInput");
        initWidget(panel);
    }

    /**
     * Makes a fresh Label on each call because a GWT widget can have only one parent, so a single
     * shared separator could not sit in three places.
     */
    private Widget getSeparator() {
        Label separator = new Label(":");
        separator.setStyleName("epserv-FilterPopup-TimeSeparator");
        return separator;
    }

    @Override
    public void setFilter(FilterDateTimeInterval filterData) {
        // A null filter, or one whose isNull() is true, clears all four boxes. Otherwise each box
        // gets its matching part.
        if (filterData == null || filterData.isNull()) {
            day.setFilter(null);
            hour.setFilter(null);
            minute.setFilter(null);
            second.setFilter(null);
        } else {
            day.setFilter(filterData.getDay());
            hour.setFilter(filterData.getHour());
            minute.setFilter(filterData.getMinute());
            second.setFilter(filterData.getSecond());
        }
    }

    @Override
    public void setInitFilter(String value) {
        // Parses the string with the FilterDateTimeInterval constructor, then loads the result
        // exactly as an object would be loaded.
        setFilter(new FilterDateTimeInterval(value));
    }

    @Override
    public FilterDateTimeInterval getFilterData() {
        // Returns a new object on every call, built in day, hour, minute, second order.
        return new FilterDateTimeInterval(day.getFilterData(), hour.getFilterData(), minute.getFilterData(), second.getFilterData());
    }

    @Override
    public void setFocus() {
        // Focus goes to the day box, which is the leftmost.
        day.setFocus();
    }

    @Override
    public void setEnabled(boolean enabled) {
        day.setEnabled(enabled);
        hour.setEnabled(enabled);
        minute.setEnabled(enabled);
        second.setEnabled(enabled);
    }

    @Override
    public HandlerRegistration addFocusHandler(FocusHandler handler) {
        // The handler is registered on each box, the registrations are dropped, and null is
        // returned.
        day.addFocusHandler(handler);
        hour.addFocusHandler(handler);
        minute.addFocusHandler(handler);
        second.addFocusHandler(handler);
        return null;
    }

    @Override
    public HandlerRegistration addBlurHandler(BlurHandler handler) {
        day.addBlurHandler(handler);
        hour.addBlurHandler(handler);
        minute.addBlurHandler(handler);
        second.addBlurHandler(handler);
        return null;
    }
}
