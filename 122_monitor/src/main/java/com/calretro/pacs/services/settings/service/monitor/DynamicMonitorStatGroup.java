/*
 * Holds a label key together with an ordered list of MonitorStat entries that callers fill one at
 * a time through addStat.
 */
package com.calretro.pacs.services.settings.service.monitor;

import java.util.ArrayList;
import java.util.List;

public class DynamicMonitorStatGroup {
	private String localizedLabelKey;
	private List<MonitorStat> statList;

	public DynamicMonitorStatGroup(String localizedLabelKey) {
		this.localizedLabelKey = localizedLabelKey;
		// Starts empty; stats keep the order they were added in.
		statList = new ArrayList<MonitorStat>();
	}

	public void addStat(MonitorStat stat) {
		statList.add(stat);
	}

	public String getLocalizedLabelKey() {
		return localizedLabelKey;
	}

	public void setLocalizedLabelKey(String localizedLabelKey) {
		this.localizedLabelKey = localizedLabelKey;
	}

	/**
	 * Returns the live list, not a copy, so edits made through it change this group.
	 */
	public List<MonitorStat> getStatList() {
		return statList;
	}
}
