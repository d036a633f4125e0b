/*
 * Groups MonitorStat entries under one localized label, keeping them in the order added, with an
 * optional shared localization key and a custom flag fixed at construction.
 */
package com.calretro.pacs.services.settings.service.monitor;

import java.util.ArrayList;
import java.util.List;

public class DynamicMonitorStatGroup {

	private String localizedLabel;
	/**
	 * Stays null until setCommonLocalizationKey is called; neither constructor sets it.
	 */
	private String commonLocalizationKey;
	private List<MonitorStat> statList;
	private boolean custom;
	
	public DynamicMonitorStatGroup(String localizedLabel) {
		this(localizedLabel, false);
	}

	public DynamicMonitorStatGroup(String localizedLabel, boolean custom) {
		this.localizedLabel = localizedLabel;
		this.statList = new ArrayList<MonitorStat>();
		this.custom = custom;
	}

	public void addStat(MonitorStat stat) {
		this.statList.add(stat);
	}

	public String getLocalizedLabel() {
		return localizedLabel;
	}

	public String getCommonLocalizationKey() {
		return commonLocalizationKey;
	}

	public void setCommonLocalizationKey(String commonLocalizationKey) {
		this.commonLocalizationKey = commonLocalizationKey;
	}

	/**
	 * Returns the group's own list, so changes made through it change the group.
	 */
	public List<MonitorStat> getStatList() {
		return statList;
	}

	public boolean isCustom() {
		return custom;
	}
	
}
