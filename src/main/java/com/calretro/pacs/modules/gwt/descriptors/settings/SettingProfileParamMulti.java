/*
 * One multi-profile entry: a path, an id and a list of names filled through add.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SettingProfileParamMulti implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String path, id;
	private List<String> nameList;

	/**
	 * Leaves nameList null, so add throws NullPointerException and getNameList returns null unless
	 * the two-argument constructor, which creates an empty list, was used.
	 */
	public SettingProfileParamMulti() {}
	public SettingProfileParamMulti (String path, String id)
	{
		this.path = path;
		this.id = id;
		this.nameList = new ArrayList<String>();	
	}
	
	public void add(String valueToAdd)
	{
		nameList.add(valueToAdd);		
	}
		
	public String getPath() {return path;}
	public String getId() {return id;}
	public List<String> getNameList() {return nameList;}

	@Override public String toString() {return "path=" + path + " id=" + id + "names=" + nameList;}
}
