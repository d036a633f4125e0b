/*
 * Describes a radio-button setting: its choices are SettingCheckBox items kept in a list, and the
 * chosen value is held as a UserSetting.
 */
package com.calretro.pacs.services.settings.client.descriptors.settings;

import com.calretro.pacs.services.settings.client.descriptors.settings.user.UserSetting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SettingRadio extends SettingType implements Serializable {
	private List<SettingCheckBox> selection = new ArrayList<SettingCheckBox>();
    private UserSetting value;

	public void addItem(SettingCheckBox radioItem) {
		selection.add(radioItem);
	}

	public List<SettingCheckBox> getItems() {
		return selection;
	}

	public UserSetting getValue() {
		return value;
	}

	/**
	 * Stores the UserSetting only; unlike the setters in SettingText and SettingDropDown it does
	 * not call setStringValue.
	 */
	public void setValue(UserSetting value) {
		this.value = value;
	}
}
