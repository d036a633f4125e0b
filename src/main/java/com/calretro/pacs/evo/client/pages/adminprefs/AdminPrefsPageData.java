/*
 * Serializable container for the admin preferences page data: the setting list, the ids of
 * settings that were changed, and the targeted preference owners.
 */
package com.calretro.pacs.evo.client.pages.adminprefs;

import com.calretro.pacs.modules.gwt.descriptors.settings.SettingList;
import com.calretro.pacs.modules.gwt.descriptors.settings.adminprefs.PrefOwnerType;

import java.io.Serializable;
import java.util.List;

/**
 * Aggregation of data needed in the Admin Preferences Page
 *
 */
public class AdminPrefsPageData implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	
	private SettingList settingList;

	/**
	 * Each field stays null until its setter is called, and getters return the stored reference as
	 * given.
	 */
	private List<String> changedSettingsIdList;
	
	private List<PrefOwnerType> targetList;
	
	
	public SettingList getSettingList() {
		return settingList;
	}
	
	
	public void setSettingList(SettingList settingList) {
		this.settingList = settingList;
	}
	
	
	public List<String> getChangedSettingsIdList() {
		return changedSettingsIdList;
	}
	
	
	public void setChangedSettingsIdList(List<String> changedSettingsIdList) {
		this.changedSettingsIdList = changedSettingsIdList;
	}
	
	
	public List<PrefOwnerType> getTargetList() {
		return targetList;
	}
	
	
	public void setTargetList(List<PrefOwnerType> targetList) {
		this.targetList = targetList;
	}	
}
