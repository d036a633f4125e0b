/*
 * Setting wrapping a KeyValueList of string pairs, appended with add or supplied whole in the
 * constructor.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;

import java.io.Serializable;

public class SettingKeyValueList extends SettingType implements Serializable {
	private static final long serialVersionUID = 1l;
	
	private KeyValueList<String,String> list = new KeyValueList<String,String>();

	public SettingKeyValueList() {}
	/**
	 * The name becomes the localized label, not the id, because no id is passed to the superclass.
	 */
	public SettingKeyValueList( String name ) {
		this.setLocalizedLabel(name);
	}
	public SettingKeyValueList( String name, KeyValueList<String,String> list ) { 
		this( name );
		// Replaces the initial empty list with the caller's; a null list makes add throw.
		this.list = list;
	}
	
	public void add( String key, String value ) {
		this.list.add(key,value);
	}
	
	public KeyValueList<String,String> getList() {
		return this.list;
	}
	
}
