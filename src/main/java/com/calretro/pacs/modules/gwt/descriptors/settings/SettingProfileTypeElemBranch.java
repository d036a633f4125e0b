/*
 * A named profile element holding a list of paths and a list of child elements, which lets
 * elements nest into a tree.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import java.util.List;

public class SettingProfileTypeElemBranch extends SettingProfileTypeElemBase
{
	private static final long serialVersionUID = 1L;
	private List<String> pathList;
	private List<SettingProfileTypeElemBase> elemList;

	public SettingProfileTypeElemBranch() {}
	/**
	 * Keeps both lists as passed, without copying, so later changes by the caller are seen here.
	 */
	public SettingProfileTypeElemBranch(String name, List<String> pathList, 
										List<SettingProfileTypeElemBase> elemList)
	{
		super(name);
		this.pathList = pathList;
		this.elemList=elemList;	
	}
	
	public List<SettingProfileTypeElemBase> getElemList() {return elemList;}
	public List<String> getPathList() {return pathList;}
}
