/*
 * Gives symbolic names to the stored strings for default choices. Start page and viewer version
 * defaults reuse the session constants' values, while time zone modes use fixed strings.
 */
package com.calretro.pacs.preferences;

import com.calretro.pacs.modules.gwt.session.IStartPage;
import com.calretro.pacs.modules.gwt.session.IViewerVer;

public enum DefaultValues {
    SYSTEM(IStartPage.SYSTEM.getValue()),
    GROUP(IStartPage.GROUP.getValue()),
    VIEWER_SYSTEM(IViewerVer.SYSTEM.getValue()),
    VIEWER_GROUP(IViewerVer.GROUP.getValue()),
    VIEWER_LATEST(IViewerVer.LATEST.getValue()),
    TIMEZONE_LOCATION("USE_LOCATION"),
    TIMEZONE_SERVER("USE_SERVER"),
    TIMEZONE_GROUP("USE_GROUP");

    private String value;

    private DefaultValues(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

}
