/*
 * Base reply to a dashlet update, carrying a refresh time and a force-foreground flag, which
 * subclasses extend with their own data.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import java.io.Serializable;

public class UpdateResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private int refresh_time;
    private boolean force_foreground;

    /**
     * Starts with a refresh time of 0 and force_foreground false, and is protected, so only
     * subclasses and this package create it.
     */
    protected UpdateResult() {
    }

    public int getRefreshTime() {
        return refresh_time;
    }

    public void setRefreshTime(int refresh_time) {
        this.refresh_time = refresh_time;
    }

    public boolean isForceForeground() {
        return force_foreground;
    }

    public void setForceForeground(boolean force_foreground) {
        this.force_foreground = force_foreground;
    }
}
