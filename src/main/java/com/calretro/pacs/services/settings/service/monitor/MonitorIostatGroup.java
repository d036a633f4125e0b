/*
 * A stat group whose common localization key is preset to the iostat utilization key.
 */
package com.calretro.pacs.services.settings.service.monitor;

public class MonitorIostatGroup extends DynamicMonitorStatGroup {
	
	private static final long serialVersionUID = 1L;
	
	public MonitorIostatGroup(String localizedLabel) {
		super(localizedLabel);
		this.setCommonLocalizationKey("MELVILOR_SRVINFO_MONITOR_IOSTAT_UTIL");
	}
	
	/**
	 * Swaps slashes and colons for underscores, e.g. "sda/1:2" gives "iostat_util_sda_1_2"; id
	 * must not be null.
	 */
	public static String toBaseId(String id) {
		return ("iostat_util_" + id.replace("/", "_").replace(":", "_"));
	}
	
}
