/*
 * Orders stats by localized label in String's case-sensitive natural order.
 */
package com.calretro.pacs.services.settings.service.monitor;

import java.util.Comparator;

public class MonitorStatComparator implements Comparator<MonitorStat> {

	@Override
	public int compare(MonitorStat c1, MonitorStat c2) {
		// A null first label returns -1 without checking the second stat.
		if (c1.getLocalizedLabel() == null) {
			return -1;
		}
		return c1.getLocalizedLabel().compareTo(c2.getLocalizedLabel());
	}
	
}
