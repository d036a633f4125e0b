/*
 * Holds the CSS style class names used by settings widgets as string constants; the class has no
 * state or behaviour.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

public class SettingsCssStyles {
	public static final String	SECTION_SUBHEADER	= "settings-section-subheader";
	public static final String	SECTION_SUBSUBHEADER = "settings-section-subsubheader";
	public static final String	SETTINGSGRID	= "SettingsGrid";
	public static final String	SCHEME	= "SCHEME";
}
