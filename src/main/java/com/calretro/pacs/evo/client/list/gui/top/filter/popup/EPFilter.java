/*
 * Base for popup filter widgets that each edit one value of a FilterData subtype T. Subclasses
 * build the widget and convert between it and T. The base derives the value string, the display
 * text and the match test from getFilterData, and forwards edits to the change handler given at
 * construction.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup;

import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.HasBlurHandlers;
import com.google.gwt.event.dom.client.HasFocusHandlers;
import com.google.gwt.user.client.ui.Composite;

public abstract class EPFilter<T extends FilterData> extends Composite implements HasFocusHandlers,HasBlurHandlers {

    protected final ChangeHandler changeFilter;

    public EPFilter(final ChangeHandler changeFilter) {
        // Makes sure the date picker stylesheet is injected before any subclass builds its widget.
        Resources.INSTANCE.cssDatePicker().ensureInjected();
        this.changeFilter = changeFilter;
    }

    public abstract void setFilter(T filterData);
    public abstract void setInitFilter(String value);

    public String getFilterValue() {
        T filterData = getFilterData();
        // A filter with no data yields a null value rather than failing.
        return (filterData==null) ? null : filterData.getFilterValue();
    }

    public String getFilterDisp() {
        // Needs getFilterData to be non-null; with no data set, this dereference throws.
        return getFilterData().getFilterDisp();
    }

    public abstract T getFilterData();

    public abstract void setFocus();

    public abstract void setEnabled(boolean enabled);

    protected void changeValue() {
        // The handler may be null, and then edits notify no one.
        if (changeFilter != null) {
            changeFilter.onChange(null);

        }

    }

    public boolean filtered(String value) {
        return getFilterData().filtered(value);
    }

    /**
     * Defaults to synchronous initialisation, with setCompleted doing nothing.
     */
    public boolean isInitAsync() {
        return false;
    }

    public void setCompleted(boolean forced) {}
}
