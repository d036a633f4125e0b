package com.calretro.pacs.modules.gwt.descriptors.actionconf;

import java.util.List;
import java.util.Map;

/**
 * The purge filter of a delete action: whether the objects are purged too, the fields that may be filtered on, and the filters by column id.
 */
public class ActionPurgeFilterData extends BaseActionData {
    private static final long serialVersionUID = 1L;

    private boolean purgeObjects;
    private List<String> objectFields;
    private Map<String, String> filters;

    public ActionPurgeFilterData() {
    }

    public ActionPurgeFilterData(String name, String title) {
        super(name, title);
    }

    public boolean isPurgeObjects() {
        return purgeObjects;
    }

    public void setPurgeObjects(boolean purgeObjects) {
        this.purgeObjects = purgeObjects;
    }

    public List<String> getObjectFields() {
        return objectFields;
    }

    public Map<String, String> getFilters() {
        return filters;
    }

    public void setFilters(Map<String, String> filters) {
        this.filters = filters;
    }
}
