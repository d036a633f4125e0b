package com.calretro.pacs.services.settings.service.monitor;

public class MonitorIostatGroup extends DynamicMonitorStatGroup {

	public MonitorIostatGroup() {
		super("MELVILOR_SRVINFO_MONITOR_IOSTAT_UTIL");
	}

	// Builds a stat id from a device id, with slashes turned into underscores
	public static String toBaseId(String id) {
		return "iostat_util_" + id.replace("/", "_");
	}
	
	// Reverses toBaseId: strips the prefix and turns underscores back into slashes
	public static String fromBaseId(String baseId) {
		return baseId.replace("iostat_util_", "").replace("_", "/");
	}
}
