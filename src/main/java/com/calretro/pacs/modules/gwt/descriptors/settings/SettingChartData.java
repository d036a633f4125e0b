/*
 * Holds data for a chart setting: a KeyValueList from label to Long value, appended one line at a
 * time or replaced whole, plus a title.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;

import java.io.Serializable;

public class SettingChartData extends SettingType implements Serializable {
	
	/**
	 * Starts empty so addDataLine works on a new instance; after setData(null), addDataLine throws
	 * NullPointerException.
	 */
	private KeyValueList<String,Long> data = new KeyValueList<String,Long>();
	private String title;
	
	public SettingChartData() {}

	public SettingChartData( String name ) {
		super( name );
	}

	public KeyValueList<String,Long> getData() {
		return data;
	}
	
	public void setData( KeyValueList<String,Long> data ) {
		this.data = data;
	}

	public void addDataLine( String label,Long value ) {
		this.data.add(label, value);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle( String title ) {
		this.title = title;
	}

}
