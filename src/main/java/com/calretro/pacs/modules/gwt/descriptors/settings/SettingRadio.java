/*
 * A radio-style setting holding its choices as check-box settings in an eagerly created list, plus
 * the chosen value as a UserSetting.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import com.calretro.pacs.modules.gwt.descriptors.settings.user.UserSetting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SettingRadio extends SettingType implements Serializable
{
	private List<SettingCheckBox> selection = new ArrayList<SettingCheckBox>();
	private UserSetting value;
	
	public void addItem(SettingCheckBox radioItem) {selection.add(radioItem);}
	
	public List<SettingCheckBox> getItems() {return selection;}

	public UserSetting getValue() {return value;}

	/**
	 * Only stores the value; unlike the text settings it does not update the base string value.
	 */
	public void setValue(UserSetting userSetting) {value=userSetting;}
}
