/*
 * Identifies a settings section by its legacy name; equals(String) is an overload, not an override
 * of Object.equals.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

public interface SettingsSectionId {
	public String getLegacyName();
	
	public boolean equals(String legacyName);
}
