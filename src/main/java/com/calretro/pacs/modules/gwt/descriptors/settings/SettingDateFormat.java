/*
 * Date-format setting holding drop-down choices, an array of format strings and a map from strings
 * to integers; the class only stores and returns them.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;

import java.io.Serializable;
import java.util.HashMap;

public class SettingDateFormat extends SettingType implements Serializable
{	
	/**
	 * Starts empty; format and dValGroups start null until their setters are called.
	 */
	private KeyValueList<String, String> dropItems = new KeyValueList<>();

    private String[] format;
    private HashMap<String, Integer> dValGroups;

	public SettingDateFormat() 
	{	   
	}

	public SettingDateFormat( String id ) 
	{
		super( id );
	}

	public KeyValueList<String, String> getDropItems()
	{
		return dropItems;
	}
	
	public void setDropItems( KeyValueList<String, String> items )
	{
		// Replaces the list with the caller's instance; it is not copied.
		dropItems = items;
	}

	public String[] getFormat() {
		return format;
	}

	public void setFormat(String[] listFormat) {
		this.format = listFormat;
	}

    /**
     * Returns the stored map itself, so a caller's changes affect this setting.
     */
    public HashMap<String, Integer> getdValGroups() {
        return dValGroups;
    }

    public void setdValGroups( HashMap<String, Integer> dValGroups ) {
        this.dValGroups = dValGroups;
    }
}
