/*
 * Describes a drop-down setting: a KeyValueList of id/label items and the chosen value, which
 * setValue also passes to the inherited setStringValue.
 */
package com.calretro.pacs.services.settings.client.descriptors.settings;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;

import java.io.Serializable;

public class SettingDropDown extends SettingType implements Serializable {
    private String value;
	private KeyValueList<String,String> items = new KeyValueList<String,String>();

    public SettingDropDown() {
    }

	public SettingDropDown(String id) {
		super(id);
	}
	
	public KeyValueList<String, String> getItems() {
		return items;
	}
	
	public void addItem(String id, String label) {
		items.add(id, label);
	}
	
	public void setItems(KeyValueList<String, String> items) {
		this.items = items;
	}

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
        // Passing the value on as well keeps SettingType's string form in step with this field;
        // assigning only the field would not.
        setStringValue(value);
    }
}
