/*
 * Holds a mutable pair of strings with no checks: the setters and constructor accept null or empty
 * values. The no-arg constructor leaves both fields null, so a reader must expect null until they
 * are set.
 */
package com.calretro.pacs.modules.gwt.descriptors.action;

import java.io.Serializable;

/**
 * One filter of a delete action: the column id and the filter value.
 */
public class ActionDeleteFilterEditData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String filterId;
    private String filterValue;

    public ActionDeleteFilterEditData() {
    }

    /**
     * Stores both values as given, without trimming or validation.
     */
    public ActionDeleteFilterEditData(String filterId, String filterValue) {
        this.filterId = filterId;
        this.filterValue = filterValue;
    }

    public String getFilterId() {
        return filterId;
    }

    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }

    public String getFilterValue() {
        return filterValue;
    }

    public void setFilterValue(String filterValue) {
        this.filterValue = filterValue;
    }
}
