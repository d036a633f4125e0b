/*
 * Describes one monitored statistic: an id, the ids of the metrics it draws on, a display label
 * and a custom flag. Constructors without a metric list start from a new empty list, and those
 * without the flag set it to false.
 */
package com.calretro.pacs.services.settings.service.monitor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MonitorStat implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String id;
	private List<String> metricIds;
	private String localizedLabel;
	private boolean custom;
	
	public MonitorStat(String id, List<String> metricIds, String localizedLabel, boolean custom) {
		this.id = id;
		// The list is stored as passed, so the caller and this stat share it.
		this.metricIds = metricIds;
		this.localizedLabel = localizedLabel;
		this.custom = custom;
	}
	
	public MonitorStat(String id, List<String> metricIds, String localizedLabel) {
		this(id, metricIds, localizedLabel, false);
	}
	
	public MonitorStat(String id, String localizedLabel, boolean custom) {
		this(id, new ArrayList<String>(), localizedLabel, custom);
	}
	
	public MonitorStat(String id, String localizedLabel) {
		this(id, new ArrayList<String>(), localizedLabel, false);
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * Returns the stored list itself, so metric ids can be added through it, including into the
	 * empty list the shorter constructors create.
	 */
	public List<String> getMetricIds() {
		return metricIds;
	}
	
	public String getLocalizedLabel() {
		return localizedLabel;
	}
	
	public boolean isCustom() {
		return custom;
	}

	public String toString() {
		return "MonitorStat{ id=" + id + ", localizedLabel=" + localizedLabel + ", metricIds=" + metricIds + ", custom=" + custom + " }";
	}
	
}
