/*
 * Dynamic monitor group for iostat utilization, created with a fixed localization key, plus a
 * device-to-id helper.
 */
package com.calretro.pacs.services.settings.service.monitor;

/**
 * Special dynamic group for iostat mounts.
 * 
 */
public class MonitorIostatGroup extends DynamicMonitorStatGroup {
    
    public static final String LOCALIZATION_KEY = "MELVILOR_SRVINFO_MONITOR_IOSTAT_UTIL"; 
    
    public MonitorIostatGroup() {
        super(LOCALIZATION_KEY);
    }
    
    public static String toBaseId(String monitoredFileSystemDevice) {
        // Example: "/dev/sda1" becomes "iostat_util__dev_sda1"; a null device throws
        // NullPointerException.
        return "iostat_util_" + monitoredFileSystemDevice.replace("/", "_").replace(":", "_"); 
    }
}
