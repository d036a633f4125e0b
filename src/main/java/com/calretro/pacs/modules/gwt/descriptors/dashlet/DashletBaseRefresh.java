/*
 * Adds a refresh interval to DashletBase, kept in refreshTimeSeconds and starting at
 * DEFAULT_REFRESH_TIME (60); the getter and setter both use that field.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import java.io.Serializable;

public class DashletBaseRefresh extends DashletBase implements Serializable {
    private static final long serialVersionUID = 1L;

    // TODO: separate this into base dashlet and the dashlet using it
    protected int refreshTimeSeconds = DashletConstants.DEFAULT_REFRESH_TIME;

    /**
     * Leaves the content type at EMPTY, unlike the typed constructor.
     */
    protected DashletBaseRefresh() {
    }

    public DashletBaseRefresh(DashletTypeEnum contentType) {
        super(contentType);
    }

    public int getRefreshTime() {
        return refreshTimeSeconds;
    }

    public void setRefreshTime(int seconds) {
        this.refreshTimeSeconds = seconds;
    }
}
