/*
 * Describes a setting made of several text settings, held in a list that can be replaced wholesale
 * or extended one item at a time.
 */
package com.calretro.pacs.services.settings.client.descriptors.settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SettingMultiText extends SettingType implements Serializable {
	List<SettingText> items = new ArrayList<SettingText>();

    public SettingMultiText() {
    }

	public SettingMultiText(String id) {
		super(id);
	}
	
	public void setItems(SettingText ...settingTexts) {
		// Clearing first makes setItems replace rather than append; called with no arguments it
		// leaves the list empty.
		items.clear();
		for (SettingText settingText : settingTexts) {
			items.add(settingText);
		}
	}
	
	public void addItem(SettingText item) {
		items.add(item);
	}
	
	public List<SettingText> getItems() {
		return items;
	}
}
