/*
 * Describes a date format as five child settings, alternating tag drop-downs and separator texts,
 * built with fixed ids by the locId constructor and exposed in that order through getSettings.
 */
package com.calretro.pacs.services.settings.client.descriptors.settings;

import java.io.Serializable;

public class SettingDateFormat extends SettingType implements Serializable,
		HasMultipleSettings {
	
	private SettingDropDown tag0Drop;
	private SettingText sep1Box;
	private SettingDropDown tag2Drop; 
	private SettingText sep3Box;
	private SettingDropDown tag4Drop;

	public SettingDateFormat() {
	};

	public SettingDateFormat(String locId) {
		super(locId);
		tag0Drop = new SettingDropDown("DATE_TAG0");
		sep1Box = new SettingText("DATE_SEP1");
		tag2Drop = new SettingDropDown("DATE_TAG2");
		sep3Box = new SettingText("DATE_SEP3");
		tag4Drop = new SettingDropDown("DATE_TAG4");
	}
	
	@Override
	public String getStringValue() {
		// Returns null rather than joining the parts as SettingCurrency does, so the format lives
		// only in the five children.
		return null;
	}

	@Override
	public SettingType[] getSettings() {
		// Builds a fresh array from the current fields on each call, so a child swapped in by a
		// setter shows up here; after the no-argument constructor all five entries are null.
		SettingType[] settings= {tag0Drop, sep1Box, tag2Drop, sep3Box, tag4Drop};
		return settings;
	}

	@Override
	public String getSettingName() {
		return "DateFormat";
	}

	public SettingDropDown getTag0Drop() {
		return tag0Drop;
	}

	public void setTag0Drop(SettingDropDown tag0Drop) {
		this.tag0Drop = tag0Drop;
	}

	public SettingText getSep1Box() {
		return sep1Box;
	}

	public void setSep1Box(SettingText sep1Box) {
		this.sep1Box = sep1Box;
	}

	public SettingDropDown getTag2Drop() {
		return tag2Drop;
	}

	public void setTag2Drop(SettingDropDown tag2Drop) {
		this.tag2Drop = tag2Drop;
	}

	public SettingText getSep3Box() {
		return sep3Box;
	}

	public void setSep3Box(SettingText sep3Box) {
		this.sep3Box = sep3Box;
	}

	public SettingDropDown getTag4Drop() {
		return tag4Drop;
	}

	public void setTag4Drop(SettingDropDown tag4Drop) {
		this.tag4Drop = tag4Drop;
	}
}
