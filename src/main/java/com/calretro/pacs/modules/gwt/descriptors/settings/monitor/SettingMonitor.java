package com.calretro.pacs.modules.gwt.descriptors.settings.monitor;

import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSetting;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingButton;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingCheckBox;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingDropDown;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingGroup;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;

import java.util.ArrayList;
import java.util.List;

/**
 * Monitor settings page: the setting groups plus the statistics date dropdown, reload checkbox and apply
 * button; the graph list is filled in later through setGraphList.
 */
public class SettingMonitor extends SettingType {

	private static final long serialVersionUID = 1L;

	private List<SettingGroup> settingGroupList;
	
	private SettingDropDown serverDropdown;
	private SettingDropDown dateDropdown;
	private SettingCheckBox settingReload;
	private SettingButton settingApply;
	private List<MonitorGraphData> graphList;
	
	/**
	 * No-arg constructor for serialization; all fields stay null.
	 */
	protected SettingMonitor() {		
		
	}
		
	public SettingMonitor(	List<SettingGroup> settingGroupList ,
						SettingDropDown dateDropdown,
						SettingCheckBox settingReload,
						SettingButton settingApply
						) {
		// The setting type name is fixed to ServerSetting.MONITOR, so every instance reports the
		// same type.
		super(ServerSetting.MONITOR.name());
		
		this.settingGroupList = settingGroupList;
		// The page is built by and for this one server: its dropdown holds no other host.
		this.serverDropdown = new SettingDropDown(ServerSetting.MONITOR.name());
		this.dateDropdown = dateDropdown;
		this.settingReload = settingReload;
		this.settingApply = settingApply;
	}


	public List<SettingGroup> getSettingGroupList() {
		return settingGroupList;
	}

	public SettingDropDown getServerDropdown() {
		return serverDropdown;
	}

	public SettingDropDown getDateDropdown() {
		return dateDropdown;
	}

	/**
	 * The stat checkboxes of all groups as one table: the rows of each group, group after group.
	 */
	public SettingType[][] getSettingTable() {
		List<SettingType[]> rows = new ArrayList<SettingType[]>();
		for (SettingGroup group : settingGroupList) {
			for (SettingType[] row : group.getSettingTable()) {
				rows.add(row);
			}
		}
		return rows.toArray(new SettingType[rows.size()][]);
	}

	/**
	 * The table of the given server's page; this page holds only this server's groups.
	 */
	public SettingType[][] getSettingTable(String hostId) {
		return getSettingTable();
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
