package com.calretro.pacs.modules.gwt.descriptors.settings.user;

import com.calretro.pacs.modules.gwt.descriptors.settings.SettingsSectionId;

/**
 * The sections of the user settings. Their legacy names are lowercase strings, unlike the uppercase
 * keys in UserSetting, so comparisons must match case.
 */
public enum UserSettingsSection implements SettingsSectionId {
	GENERAL("general"),
	PERSONAL("personal"),
	PASSWORD("password"),
	MEDIA("media"),
	WEBVIEWER("webviewer"),
	DASHBOARD("dashboard"),
	SCANNER("scanner"),
	REPORT("report");

	private String legacyName;

	private UserSettingsSection(String legacyName) {
		this.legacyName = legacyName;
	}

	@Override
	public String getLegacyName() {
		return legacyName;
	}

	@Override
	public boolean equals(String otherName) {
		return legacyName.equals(otherName);
	}
}
