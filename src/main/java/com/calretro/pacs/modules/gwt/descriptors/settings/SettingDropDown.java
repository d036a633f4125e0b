/*
 * Drop-down setting with a KeyValueList of item ids to localized names and a selected value
 * mirrored into the inherited string value.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;

import java.io.Serializable;

public class SettingDropDown extends SettingType implements Serializable
{
	/**
	 * Starts empty so addItem works at once; after setItems, addItem writes into the caller's
	 * list.
	 */
	private KeyValueList<String,String> items = new KeyValueList<String,String>();
	private String value; 
	
	
	public SettingDropDown()
	{
	}
	
	public SettingDropDown( String id ) 
	{
		super( id );
	}

	public SettingDropDown( ServerSetting serverSetting ) {
		this( serverSetting.name( ) );
	}

	public KeyValueList<String,String> getItems()
	{
		return items;
	}
	
	public void addItem( String id, String localizedName )
	{
		items.add( id, localizedName );
	}

	public void setItems( KeyValueList<String,String> items )
	{
		this.items = items;
	}
	
	public String getValue()
	{
		return value;
	}

	/**
	 * The value is not checked against items, so any string, null included, is accepted and copied
	 * to the string value.
	 */
	public void setValue( String value )
	{
		this.value = value;
		this.setStringValue( value );
	}
	
	
}
