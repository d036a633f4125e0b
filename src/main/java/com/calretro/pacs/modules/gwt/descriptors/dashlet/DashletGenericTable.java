/*
 * Refreshing dashlet of type GENERIC_TABLE that stores a query string, which is null until
 * setQuery is called.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

public class DashletGenericTable extends DashletBaseRefresh {
    private static final long serialVersionUID = 1L;

    private String query;

    public DashletGenericTable() {
        super(DashletTypeEnum.GENERIC_TABLE);
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
