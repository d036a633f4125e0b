/*
 * Carries the settings of a purge action, with the type fixed to DELETE. It holds five flags
 * (immediate, purge objects, mark only, keep report, mark-only displayable), a list of filter
 * entries, a list of object fields and a delete mode string. Each flag is set on its own, and no
 * combination of them is checked here.
 */
package com.calretro.pacs.modules.gwt.descriptors.action;

import java.util.ArrayList;
import java.util.List;

public class ActionDeleteEditData extends ActionEditData {
    private static final long serialVersionUID = 1L;

    protected boolean immediate;
    protected boolean purgeObjects;
    protected boolean markOnly;
    protected boolean keepReport;
    protected List<ActionDeleteFilterEditData> filters;
    protected boolean markOnlyDisplayable;
    protected List<String> objectFields;
    protected String deleteMode;

    public ActionDeleteEditData() {
        setType(ActionType.DELETE);
    }

    public ActionDeleteEditData(String listOwner, String listName) {
        super(ActionType.DELETE, listOwner, listName);
    }

    public boolean isImmediate() {
        return immediate;
    }

    public void setImmediate(boolean immediate) {
        this.immediate = immediate;
    }

    public boolean isPurgeObjects() {
        return purgeObjects;
    }

    public void setPurgeObjects(boolean purgeObjects) {
        this.purgeObjects = purgeObjects;
    }

    public boolean isMarkOnly() {
        return markOnly;
    }

    public void setMarkOnly(boolean markOnly) {
        this.markOnly = markOnly;
    }

    public boolean isKeepReport() {
        return keepReport;
    }

    public void setKeepReport(boolean keepReport) {
        this.keepReport = keepReport;
    }

    /**
     * Lazily replaces a null list with an empty ArrayList and returns the live list, so callers
     * can add filters to it directly.
     */
    public List<ActionDeleteFilterEditData> getFilters() {
        if (filters == null) {
            filters = new ArrayList<>();
        }

        return filters;
    }

    public void setFilters(List<ActionDeleteFilterEditData> filters) {
        this.filters = filters;
    }

    public boolean isMarkOnlyDisplayable() {
        return markOnlyDisplayable;
    }

    public void setMarkOnlyDisplayable(boolean markOnlyDisplayable) {
        this.markOnlyDisplayable = markOnlyDisplayable;
    }

    /**
     * Unlike getFilters, returns the field as it stands, so it stays null until setObjectFields
     * supplies a list.
     */
    public List<String> getObjectFields() {
        return objectFields;
    }

    public void setObjectFields(List<String> objectFields) {
        this.objectFields = objectFields;
    }

    public String getDeleteMode() {
        return deleteMode;
    }

    public void setDeleteMode(String deleteMode) {
        this.deleteMode = deleteMode;
    }
}
