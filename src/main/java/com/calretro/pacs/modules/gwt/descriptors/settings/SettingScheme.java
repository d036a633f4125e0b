/*
 * Groups a scheme selection, an icon colour, default icon colours and default scheme data into one
 * setting; equality looks only at the selected scheme and the icon colour.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserSchemeData;

import java.io.Serializable;
import java.util.Map;

public class SettingScheme extends SettingType implements Serializable
{
	private static final long serialVersionUID = 1L;

	private SettingDropDown selectedScheme;
	private SettingColor iconColor;
	private Map<String,String> defaultIconColors;
	private UserSchemeData defaultSchemeData;

	public SettingScheme() {}

	public SettingScheme(String id) 
	{
		super(id);
	}

	public SettingDropDown getSelectedScheme() {return selectedScheme;}
	public void setSelectedScheme(SettingDropDown scm) {selectedScheme = scm;}

	public SettingColor getIconColor() {return iconColor;}
	public void setIconColor(SettingColor c) {iconColor = c;}

	public void setDefaultColors(Map<String,String> colors) {defaultIconColors = colors;}
	public Map<String,String> getDefaultColors() {return defaultIconColors;}

	public UserSchemeData getDefaultSchemeData() {return defaultSchemeData;}
	public void setDefaultSchemeData(UserSchemeData data) {defaultSchemeData = data;}
	
	/**
	 * Equal when the selected-scheme values and icon-colour values are equal; default colours and
	 * default scheme data are ignored. Both objects need both fields and their values set, or a
	 * NullPointerException is thrown.
	 */
	@Override public boolean equals(Object obj) 
	{
		if (obj == null || !(obj instanceof SettingScheme))
		{
			return false;
		}
		SettingScheme that = (SettingScheme) obj;
		if (!this.selectedScheme.getValue().equals(that.selectedScheme.getValue()))
		{
			return false;
		}
		if (!this.iconColor.getValue().equals(that.iconColor.getValue()))
		{
			return false;
		}
		return true;
	}
}
