/*
 * Holds dashlet settings in public fields, where null and -1 mean a value has not been set yet.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

public class DashletType {
    public DashletTypeEnum dashletType = null;
    public DashletStatTypeEnum statType = null;
    public DashletStatDisplayEnum displayType = null;

    public String group = null;
    public int group_pos = -1;

    public String param = null;
    public String title = null;
    public int refreshTime = -1;

    /**
     * Throws NullPointerException while dashletType is still null; for example, GENERIC_TABLE
     * gives generic_table.
     */
    public String getTypeValue() {
        return dashletType.toString().toLowerCase();
    }
}
