/*
 * Edits a time of day as separate hour, minute and optional second integer boxes joined by colon
 * labels. The second box is always built but only added to the panel when useSecond is set, so
 * setFilter, getFilterData, setEnabled and the handler methods still touch it when it is hidden.
 * getFilterData bundles the three box values with useSecond into a FilterTime, and setFilter
 * splits one back out. Each box reports its changes straight to the shared change handler.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup.date;

import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.number.EPFilterInt;
import com.calretro.pacs.evo.shared.types.filter.date.FilterTime;
import com.calretro.pacs.evo.shared.types.filter.number.FilterInt;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

public class EPFilterTime extends EPFilter<FilterTime> {

    private EPFilterInt hour;
    private EPFilterInt minute;
    private EPFilterInt second;
    private boolean useSecond;
    
    public EPFilterTime(boolean useSecond, ChangeHandler changeFilter) {
        super(changeFilter);
        this.useSecond = useSecond;
        HorizontalPanel panel = new HorizontalPanel();
        panel.add(hour = new EPFilterInt(changeFilter, 0, 23, null, "00", new String[]{Messages.INSTANCE.TIME_FORMAT_HOUR(),Messages.INSTANCE.termHOUR()}));
        panel.add(getSeparator());
        panel.add(minute = new EPFilterInt(changeFilter, 0, 59, null, "00", new String[]{Messages.INSTANCE.TIME_FORMAT_MINUTE(),Messages.INSTANCE.termMINUTE()}));
        hour.setStyleName("epserv-worklist-popup-filter-TimeBox TextInput");
        minute.setStyleName("epserv-worklist-popup-filter-TimeBox TextInput");
        // Created outside the if so the field is never null, even when no second box is shown.
        second = new EPFilterInt(changeFilter, 0, 59, null, "00", new String[]{Messages.INSTANCE.TIME_FORMAT_SECOND(),Messages.INSTANCE.termSECOND()});
        if (useSecond) {
            panel.add(getSeparator());
            panel.add(second);
            second.setStyleName("epserv-worklist-popup-filter-TimeBox TextInput");
        }
        
        initWidget(panel);
    }

    private Widget getSeparator() {
        Label separator = new Label(":");
        separator.setStyleName("epserv-FilterPopup-TimeSeparator");
        return separator;
    }
    
    @Override
    public void setFilter(FilterTime filterData) {
        FilterInt iHour = null,iMinute = null,iSecond = null;
        if (filterData != null) {
            iHour = filterData.getHour();
            iMinute = filterData.getMinute();
            iSecond = filterData.getSecond();
        }
        
        // If both hour and minute are missing, all boxes are cleared, dropping any second value;
        // otherwise each box takes its part, and a null part is passed to its box as is.
        if (filterData == null || (iHour == null && iMinute == null)) {
            hour.setFilter(null);
            minute.setFilter(null);
            second.setFilter(null);
        } else {
            hour.setFilter(iHour);
            minute.setFilter(iMinute);
            second.setFilter(iSecond);
        }
    }
    
    @Override
    public void setInitFilter(String value) {
        // The string is parsed by FilterTime with this widget's useSecond setting.
        setFilter(new FilterTime(useSecond,value));
    }
    
    @Override
    public FilterTime getFilterData() {
        // Builds a new FilterTime on each call, even when all boxes are empty, so the result is
        // never null.
        return new FilterTime(useSecond, hour.getFilterData(), minute.getFilterData(), second.getFilterData());
    }
    
    @Override
    public void setFocus() {
        hour.setFocus();
    }

    @Override
    public void setEnabled(boolean enabled) {
        hour.setEnabled(enabled);
        minute.setEnabled(enabled);
        second.setEnabled(enabled);
    }
    
    @Override
    public HandlerRegistration addFocusHandler(FocusHandler handler) {
        hour.addFocusHandler(handler);
        minute.addFocusHandler(handler);
        second.addFocusHandler(handler);
        return null;
    }
    
    @Override
    public HandlerRegistration addBlurHandler(BlurHandler handler) {
        hour.addBlurHandler(handler);
        minute.addBlurHandler(handler);
        second.addBlurHandler(handler);
        return null;
    }
    
    
}
