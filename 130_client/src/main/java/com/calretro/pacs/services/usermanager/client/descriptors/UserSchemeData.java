/*
 * Serializable holder for four display-scheme strings: theme, icon scheme, base colour and active
 * colour. fromScheme copies them out of a SettingScheme, and toScheme writes them back into one.
 * Theme pairs with the selected scheme and icon scheme with the icon colour.
 */
package com.calretro.pacs.services.usermanager.client.descriptors;

import com.calretro.pacs.services.settings.client.descriptors.settings.SettingScheme;

import java.io.Serializable;

/**
 * User preferences.
 * 
 */
public class UserSchemeData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String theme;
	private String iconScheme;
	private String baseColor;
	private String activeColor;

	/**
	 * Reads the value of each of the four scheme entries into this object. settingScheme must be
	 * non-null, or a NullPointerException is thrown.
	 */
	public void fromScheme(SettingScheme settingScheme) {
		setTheme(settingScheme.getSelectedScheme().getValue());
		setIconScheme(settingScheme.getIconColor().getValue());
		setBaseColor(settingScheme.getBaseColor().getValue());
		setActiveColor(settingScheme.getActiveColor().getValue());
	}
	
	/**
	 * Sets values on the objects returned by settingScheme's getters, so the caller's
	 * SettingScheme changes in place. Null fields are written as they are.
	 */
	public void toScheme(SettingScheme settingScheme){
		settingScheme.getSelectedScheme().setValue(getTheme());
		settingScheme.getIconColor().setValue(getIconScheme());
		settingScheme.getBaseColor().setValue(getBaseColor());
		settingScheme.getActiveColor().setValue(getActiveColor());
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

	public String getBaseColor() {
		return baseColor;
	}

	public void setBaseColor(String baseColor) {
		this.baseColor = baseColor;
	}

	public String getActiveColor() {
		return activeColor;
	}

	public void setActiveColor(String activeColor) {
		this.activeColor = activeColor;
	}

}
