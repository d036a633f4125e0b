/*
 * Holds a path and an id fixed at construction, plus a list of names added one at a time.
 */
package com.calretro.pacs.services.settings.client.descriptors.settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SettingProfileParamMulti implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String path;
	private String id;
	private List<String> nameList;
	
	/**
	 * Leaves nameList null, so add only works on instances built with the two-argument
	 * constructor, which creates the list.
	 */
	public SettingProfileParamMulti() {
	}
	
	public SettingProfileParamMulti(String path, String id) {
		super();
		this.path = path;
		this.id = id;
		
		nameList = new ArrayList<String>();
	}
	
	public void add(String name) {
		nameList.add(name);
	}
	
	public String getPath() {
		return path;
	}
	
	public String getId() {
		return id;
	}
	
	public List<String> getNameList() {
		return nameList;
	}
}
