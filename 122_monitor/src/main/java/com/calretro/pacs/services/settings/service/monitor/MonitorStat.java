/*
 * Carries one monitored value as a base id, an array of side ids and a label, all set in the
 * constructor with no setters, and implements Serializable.
 */
package com.calretro.pacs.services.settings.service.monitor;

import java.io.Serializable;

public class MonitorStat implements Serializable {
	private static final long serialVersionUID = 1L;

	private String baseId;
	private String[] sideIdArray;
	private String localizedLabel;

	public MonitorStat(String baseId, String[] sideIdArray, String localizedLabel) {
		super();
		this.baseId = baseId;
		this.sideIdArray = sideIdArray;
		this.localizedLabel = localizedLabel;
	}

	public String getBaseId() {
		return baseId;
	}

	/**
	 * Returns the stored array itself, so a caller's writes to it change this stat.
	 */
	public String[] getSideIdArray() {
		return sideIdArray;
	}

	public String getLocalizedLabel() {
		return localizedLabel;
	}

	@Override
	public String toString() {
		// Leaves out the side ids, so stats that differ only in sideIdArray print the same.
		return "MonitorStat{" +
					"baseId=" + baseId +
					",localizedLabel=" + localizedLabel +
					"}";
	}
}
