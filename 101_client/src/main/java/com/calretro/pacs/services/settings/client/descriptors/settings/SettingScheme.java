/*
 * Describes a color-scheme setting built from a drop-down for the scheme choice, three color
 * settings for base, icon and active colors, and a map of default colors. Equality compares only
 * the current values of those four parts; ids and the default map play no part.
 */
package com.calretro.pacs.services.settings.client.descriptors.settings;

import java.io.Serializable;
import java.util.Map;

public class SettingScheme extends SettingType implements Serializable {
	private SettingDropDown selectedScheme;
	private SettingColor baseColor;
	private SettingColor iconColor;
	private SettingColor activeColor;
	/**
	 * Each string key maps to an array of strings; setDefaultColors stores the caller's map as
	 * given.
	 */
	private Map<String, String[]> defaultIconColors;

    public SettingScheme() {
    }

	public SettingScheme(String id) {
		super(id);
	}

	public SettingDropDown getSelectedScheme() {
		return selectedScheme;
	}

	public void setSelectedScheme(SettingDropDown selectedScheme) {
		this.selectedScheme = selectedScheme;
	}

	public SettingColor getBaseColor() {
		return baseColor;
	}

	public void setBaseColor(SettingColor baseColor) {
		this.baseColor = baseColor;
	}

	public SettingColor getIconColor() {
		return iconColor;
	}

	public void setIconColor(SettingColor iconColor) {
		this.iconColor = iconColor;
	}

	public SettingColor getActiveColor() {
		return activeColor;
	}

	public void setActiveColor(SettingColor activeColor) {
		this.activeColor = activeColor;
	}

    public void setDefaultColors(Map<String,String[]> colors) {
        defaultIconColors = colors;
    }

    public Map<String,String[]> getDefaultColors() {
        return defaultIconColors;
    }
	
	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof SettingScheme) {
			SettingScheme that = (SettingScheme) obj;
			// Compares the getValue results of the four parts pairwise and returns false on the
			// first difference. All four parts must be set on both objects and this object's
			// values must be non-null, otherwise a NullPointerException is thrown. Example: two
			// schemes with equal scheme and color values but different default maps compare equal.
			if (!selectedScheme.getValue().equals(that.selectedScheme.getValue())
					|| !baseColor.getValue().equals(that.baseColor.getValue())
					|| !iconColor.getValue().equals(that.iconColor.getValue())
					|| !activeColor.getValue().equals(that.activeColor.getValue())) {
				return false;
			}			
		} else {
			return false;
		}
		return true;
	}
}
