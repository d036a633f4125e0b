/*
 * Groups settings into a two-dimensional table of SettingType cells, with an id and an optional
 * localized label; the table is null until setSettingTable and is stored as given.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import java.io.Serializable;

public class SettingGroup extends SettingType implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private SettingType[][] settingTable;
	
	protected SettingGroup()
	{
	}
	
	public SettingGroup( String name ) 
	{
		super( name );
	}
	
	public SettingGroup( String id, String displayName )
	{
		super( id );
		this.setLocalizedLabel( displayName );
	}
	
	
	public SettingGroup( ServerSetting id ) 
	{
		this( id.name( ) );
	}
	
	/**
	 * Goes through the ServerSetting constructor, so the id is the constant's name, then sets the
	 * label.
	 */
	public SettingGroup( ServerSetting id, String displayName )
	{
		this( id );
		this.setLocalizedLabel( displayName );
	}

	public SettingType[][] getSettingTable()
	{
		return this.settingTable;
	}
	
	public void setSettingTable( SettingType[][] settingTable )
	{
		// Stores the caller's array, not a copy, so later changes to it show here.
		this.settingTable = settingTable;
	}

}
