/*
 * Exposes a composite setting's child settings and its fixed name.
 */
package com.calretro.pacs.services.settings.client.descriptors.settings;

public interface HasMultipleSettings {
	
	SettingType[] getSettings();
	
	String getSettingName();

}
