/*
 * A named profile element carrying only a list of paths, which the constructor keeps as passed
 * without copying; the no-arg constructor leaves it null.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import java.util.List;

public class SettingProfileTypeElemSingle extends SettingProfileTypeElemBase
{
	private static final long serialVersionUID = 1L;
	private List<String> pathList;

	public SettingProfileTypeElemSingle() {}
	public SettingProfileTypeElemSingle (String name, List<String> pathList) 
	{
		super(name);
		this.pathList = pathList;
	}

	public List<String> getPathList() { return pathList;}
}
