/*
 * A filter that stores a FilterCompoundListData object given by setFilter and returns that same
 * object from getFilterData, shown as a fixed label. It offers no editing, so it never calls
 * changeValue or notifies the change handler.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup;

import com.calretro.pacs.evo.shared.types.filter.FilterCompoundListData;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Label;

public class EPFilterCompoundList extends EPFilter<FilterCompoundListData>{

    /**
     * Null until setFilter is called, and then getFilterValue returns null.
     */
    private FilterCompoundListData fcld;

    public EPFilterCompoundList(ChangeHandler changeFilter) {
        super(changeFilter);
        initWidget(new Label("Boo"));
    }

    @Override
    public void setFilter(FilterCompoundListData filterData) {
        this.fcld = filterData;
    }

    /**
     * The init string is ignored, so the stored data stays as it was.
     */
    @Override
    public void setInitFilter(String value) {

    }

    @Override
    public FilterCompoundListData getFilterData() {
        return fcld;
    }

    @Override
    public void setFocus() {

    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    /**
     * Returns null with nothing registered, so callers must check for null before calling
     * removeHandler.
     */
    @Override
    public HandlerRegistration addFocusHandler(FocusHandler handler) {
        return null;
    }

    @Override
    public HandlerRegistration addBlurHandler(BlurHandler handler) {
        return null;
    }
}
