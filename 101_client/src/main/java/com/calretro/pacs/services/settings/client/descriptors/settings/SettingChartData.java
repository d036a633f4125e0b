/*
 * A setting entry that carries chart data as pairs of String key and Long value, with a title.
 */
package com.calretro.pacs.services.settings.client.descriptors.settings;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;

import java.io.Serializable;

public class SettingChartData extends SettingType implements Serializable {

	/**
	 * Starts empty; addDataLine appends to whichever list setData last installed.
	 */
	private KeyValueList<String, Long> data = new KeyValueList<String, Long>();
	private String title;
	
	
	public SettingChartData() {
		
	}
	
	public SettingChartData(String locId) {
		super(locId);
	}


	public KeyValueList<String, Long> getData() {
		return data;
	}


	public void setData(KeyValueList<String, Long> data) {
		this.data = data;
	}
	
	public void addDataLine(String key, Long value) {
		data.add(key, value);
	}


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}

	
}
