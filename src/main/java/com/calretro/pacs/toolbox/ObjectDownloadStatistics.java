/*
 * Exposes one statistics collector, created at class load and shared by every caller.
 */
package com.calretro.pacs.toolbox;

public class ObjectDownloadStatistics {
	private static StatisticsCollector s_statCollector = new StatisticsCollector("/home/medsrv/var/object_download.stat");
	
	public static StatisticsCollector getInstance() {
		return s_statCollector;
	}
}
