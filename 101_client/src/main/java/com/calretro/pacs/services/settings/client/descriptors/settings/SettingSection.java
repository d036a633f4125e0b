/*
 * Describes a section of settings: an id, a localized label, and the settings added to it, stored
 * in a KeyValueList keyed by each setting's id.
 */
package com.calretro.pacs.services.settings.client.descriptors.settings;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;

import java.io.Serializable;

public class SettingSection implements Serializable {
	private String id;
	private String localizedLabel;
    private KeyValueList<String,SettingType> settings = new KeyValueList<String, SettingType>();

    public SettingSection() {
    }

	public SettingSection(String sectionId) {
		setId(sectionId);
	}

	public SettingSection(String sectionId, String localizedLabel) {
		setId(sectionId);
		setLocalizedLabel(localizedLabel);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLocalizedLabel() {
		return localizedLabel;
	}

	public void setLocalizedLabel(String localizedLabel) {
		this.localizedLabel = localizedLabel;
	}

	public void addSetting(SettingType setting) {
        // The setting's id is read at add time and becomes its key, so it must be set before the
        // setting is added.
        settings.add(setting.getId(), setting);
    }

    public KeyValueList<String, SettingType> getSettings() {
        return settings;
    }

    public SettingType getSetting(String userSetting) {
        // Looks the setting up by id through KeyValueList.get.
        return settings.get(userSetting);
    }
}
