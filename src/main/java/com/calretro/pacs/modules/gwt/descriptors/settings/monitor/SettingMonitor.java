package com.calretro.pacs.modules.gwt.descriptors.settings.monitor;

import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSetting;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingButton;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingCheckBox;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingDatePicker;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingGroup;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;

import java.util.List;

/**
 * Monitor settings page: the setting groups plus the date picker, reload checkbox and apply
 * button; the graph list is filled in later through setGraphList.
 */
public class SettingMonitor extends SettingType {

	private static final long serialVersionUID = 1L;

	private List<SettingGroup> settingGroupList;
	
	private SettingDatePicker settingDate;
	private SettingCheckBox settingReload;
	private SettingButton settingApply;
	private List<MonitorGraphData> graphList;
	
	/**
	 * No-arg constructor for serialization; all fields stay null.
	 */
	protected SettingMonitor() {		
		
	}
		
	public SettingMonitor(	List<SettingGroup> settingGroupList ,
						SettingDatePicker settingDate,
						SettingCheckBox settingReload,
						SettingButton settingApply
						) {
		// The setting type name is fixed to ServerSetting.MONITOR, so every instance reports the
		// same type.
		super(ServerSetting.MONITOR.name());
		
		this.settingGroupList = settingGroupList;
		this.settingDate = settingDate;
		this.settingReload = settingReload;
		this.settingApply = settingApply;
	}


	public List<SettingGroup> getSettingGroupList() {
		return settingGroupList;
	}

	public SettingDatePicker getDateSetting() {
		return settingDate;
	}

	public SettingCheckBox getSettingReload() {
		return settingReload;
	}

	public SettingButton getSettingApply() {
		return settingApply;
	}

	public List<MonitorGraphData> getGraphList() {
		// Null until setGraphList is called, because the constructor does not set it.
		return graphList;
	}	

	public void setGraphList(List<MonitorGraphData> graphList) {
		this.graphList = graphList;
	}

	
}
