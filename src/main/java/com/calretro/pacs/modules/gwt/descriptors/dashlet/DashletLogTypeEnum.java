/*
 * Kinds of log a log viewer dashlet can show, GENERAL by default; propertyValue gives the
 * lowercase name, such as "mwq".
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

public enum DashletLogTypeEnum {
    GENERAL,
    MWQ;

    public static DashletLogTypeEnum getDefault() {
        return GENERAL;
    }

    public String propertyValue() {
        return super.toString().toLowerCase();
    }
}
