/*
 * Describes a setting whose content is a KeyValueList of string key/value pairs, started empty or
 * around a list the caller supplies.
 */
package com.calretro.pacs.services.settings.client.descriptors.settings;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;

import java.io.Serializable;

public class SettingKeyValueList extends SettingType implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private KeyValueList<String, String> list = new KeyValueList<String, String>();

	public SettingKeyValueList() {
		super();
	}
	
	public SettingKeyValueList(String name) {
		// The name is given to setLocalizedLabel, not to super(id), so no id reaches SettingType
		// from this constructor.
		setLocalizedLabel(name);
	}
	
	public SettingKeyValueList(String name, KeyValueList<String, String> list) {
		this(name);
		this.list = list;
	}
	
	public void add(String key, String value) {
		list.add(key, value);
	}
	
	public KeyValueList<String,String> getList() {
		return list;
	}
}
