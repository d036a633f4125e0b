/*
 * Groups iostat utilization stats under a fixed localization key and derives each stat's base id
 * from a device id.
 */
package com.calretro.pacs.services.settings.service.monitor;

public class MonitorIostatGroup extends DynamicMonitorStatGroup {
    public static final String LOCALIZATION_KEY = "MELVILOR_SRVINFO_MONITOR_IOSTAT_UTIL";
    public MonitorIostatGroup() {
        super(LOCALIZATION_KEY);
    }

    /**
     * Slashes become underscores, so "dm/0" yields "iostat_util_dm_0"; a null id throws
     * NullPointerException.
     */
    public static String toBaseId(final String id) {
        return "iostat_util_" + id.replace("/", "_");
    }
}
