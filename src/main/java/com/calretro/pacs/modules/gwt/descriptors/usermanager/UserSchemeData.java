/*
 * Carries a user's theme and icon scheme as two strings and copies them to and from a
 * SettingScheme. fromScheme then toScheme round-trips the two values.
 */
package com.calretro.pacs.modules.gwt.descriptors.usermanager;

import com.calretro.pacs.modules.gwt.descriptors.settings.SettingScheme;

import java.io.Serializable;

public class UserSchemeData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String theme;
	private String iconScheme;

	/**
	 * Reads the selected scheme into theme and the icon color into iconScheme. The argument and
	 * both of its nested setting objects must be non-null.
	 */
	public void fromScheme(SettingScheme settingScheme) {

		setTheme(settingScheme.getSelectedScheme().getValue());
		setIconScheme(settingScheme.getIconColor().getValue());
	}

	/**
	 * Writes back in the reverse direction, overwriting both setting values, including with null
	 * if the fields were never set.
	 */
	public void toScheme(SettingScheme settingScheme) {

		settingScheme.getSelectedScheme().setValue(getTheme());
		settingScheme.getIconColor().setValue(getIconScheme());
	}
	
	
	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}
	
	public String getIconScheme() {
		return iconScheme;
	}

	public void setIconScheme(String iconScheme) {
		this.iconScheme = iconScheme;
	}
}
