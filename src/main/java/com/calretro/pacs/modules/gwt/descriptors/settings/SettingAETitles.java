/*
 * Multi-value setting for AE titles whose id is taken from a ServerSetting constant's name; the
 * no-argument constructor passes no id.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

public class SettingAETitles extends SettingMultiValue
{
	private static final long serialVersionUID = 1L;
	
	public SettingAETitles()
	{
	}
	
	public SettingAETitles( ServerSetting ss )
	{
		super( ss.name( ) );
	}
}
