/*
 * Date setting whose date string is stored directly as the inherited string value, with its id
 * taken from a ServerSetting name.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

public class SettingDatePicker extends SettingType
{
	private static final long serialVersionUID = 1L;

	protected SettingDatePicker()
	{
	}
	
	public SettingDatePicker( ServerSetting id, String dateString )
	{
		super(id.name());
		this.setStringValue( dateString );
	}
}
