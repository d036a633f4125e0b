/*
 * Edits a list of filter values of any length as a vertical stack of rows. Each row is an
 * EPVerticalArrayElement that wraps one sub-filter made by the subclass's newElem. The rows call
 * back into onClickIncrement and onClickDelete, and the panel's widget order is the list order
 * that getFilterData reads back. Construction, setFilter and deletion each fall back to a blank
 * row, so the stack always holds at least one row. Subclasses supply newElem for the rows and
 * newArray for the result container.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup;

import com.calretro.pacs.evo.shared.types.filter.FilterArray;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.WidgetCollection;

public abstract class EPFilterVerticalArray<T extends FilterData, S extends EPFilter<T>> extends EPFilter<FilterArray<T>> {

    /**
     * Holds only EPVerticalArrayElement widgets; setFocus, getFilterData and setEnabled cast every
     * child to that type.
     */
    private VerticalPanel arrayPanel = new VerticalPanel();

    public EPFilterVerticalArray(ChangeHandler changeFilter) {
        this(changeFilter, null);
    }

    public EPFilterVerticalArray(ChangeHandler changeFilter, FilterArray<T> list) {
        super(changeFilter);
        // A null or empty list still gets one blank row, so the user always has a field to type
        // into.
        if (list != null && list.size() != 0) {
            for (T elem : list.getList()) {
                insertItem(newElem(changeFilter, elem));
            }
        } else {
            insertItem(newElem(changeFilter, null));
        }
        initWidget(arrayPanel);
    }

    /**
     * Makes the sub-filter for one row: filled from data, or blank when data is null. It is called
     * for every row the stack creates.
     */
    public abstract S newElem(ChangeHandler changeFilter, T data);

    public abstract FilterArray<T> newArray(String value);

    private void insertItem() {
        insertItem(newElem(changeFilter, null), null);
    }

    private void insertItem(S item) {
        insertItem(item, null);
    }

    private void insertItem(EPVerticalArrayElement<T> afterElem) {
        insertItem(newElem(changeFilter, null), afterElem);
    }

    /**
     * A null afterElem appends the row at the end. Otherwise the row goes right after afterElem;
     * for example, clicking add on the row at index 1 of three puts the new row at index 2. The
     * new row then gets focus.
     */
    private void insertItem(S data, EPVerticalArrayElement<T> afterElem) {
        EPVerticalArrayElement<T> newArrayElem = new EPVerticalArrayElement<T>(data, this);
        if (afterElem == null) {
            arrayPanel.add(newArrayElem);
        } else {
            arrayPanel.insert(newArrayElem, arrayPanel.getWidgetIndex(afterElem) + 1);
        }
        setFocus(arrayPanel.getWidgetIndex(newArrayElem));
    }

    /**
     * The last remaining row is never removed. It is reset through its clear(), which empties its
     * filter, so the stack never becomes empty. Both branches notify listeners through
     * changeValue.
     */
    public void onClickDelete(EPVerticalArrayElement<T> delElem) {
        int count = arrayPanel.getWidgetCount();
        if (count > 1) {
            arrayPanel.remove(delElem);
            changeValue();
        } else if (count == 1) {
            delElem.clear();
            changeValue();
        }
    }

    /**
     * Adds a blank row directly below the row whose add button was clicked.
     */
    public void onClickIncrement(EPVerticalArrayElement<T> afterElem) {
        insertItem(afterElem);
    }

    @Override
    public void setFocus() {
        setFocus(0);
    }

    public void setFocus(int num) {
        WidgetCollection elements = new WidgetCollection(arrayPanel);
        if (elements.size() == 0) return;
        // An index out of range, such as 5 on a stack of three rows, falls back to the first row.
        if (num < 0 || num >= elements.size()) num = 0;
        ((EPVerticalArrayElement<T>) elements.get(num)).setFocus();
    }

    @Override
    public void setInitFilter(String value) {
        setFilter(newArray(value));
    }

    @Override
    public void setFilter(FilterArray<T> filterData) {
        try {
            // Every existing row is dropped before the new values are added, so nothing from the
            // old state remains.
            arrayPanel.clear();
            if (filterData != null) {
                for (T dataElem : filterData.getList()) {
                    insertItem(newElem(changeFilter, dataElem));
                }
            }
            // Keeps the one-row minimum when filterData is null or holds no elements.
            if (arrayPanel.getWidgetCount() == 0) {
                insertItem();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public FilterArray<T> getFilterData() {
        // Rows with no data or a null filter value are left out, so blank rows add nothing to the
        // result.
        FilterArray<T> ret = newArray(null);
        for (int i = 0; i < arrayPanel.getWidgetCount(); i++) {
            T filterDataElem = ((EPVerticalArrayElement<T>) arrayPanel.getWidget(i)).getFilterData();
            if (filterDataElem != null && filterDataElem.getFilterValue() != null) {
                ret.add(filterDataElem);
            }
        }
        return ret;
    }

    @Override
    public void setEnabled(boolean enabled) {
        for (int i = 0; i < arrayPanel.getWidgetCount(); i++) {
            ((EPVerticalArrayElement) arrayPanel.getWidget(i)).setEnabled(enabled);
        }
    }
}
