/*
 * Lists the kinds of dashlet, and propertyValue gives each name in lowercase, so GENERIC_TABLE
 * becomes generic_table.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

public enum DashletTypeEnum {
    EMPTY,
    GENERIC_TABLE,
    WORKLIST,
    TWITTER,
    WEBPAGE,
    STAT,
    MESSAGES,
    LOGVIEWER,
    TASKS,
    MONITOR,
    VERSION,
    TEST;

    public String propertyValue() {
        return name().toLowerCase();
    }
}
