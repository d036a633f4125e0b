/*
 * A named profile element with one id and one path string.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

public class SettingProfileTypeElemMulti extends SettingProfileTypeElemBase
{
	private static final long serialVersionUID = 1L;
	private String id, path;

	public SettingProfileTypeElemMulti() {}
	/**
	 * The parameter called pathList is stored as the single path.
	 */
	public SettingProfileTypeElemMulti (String name, String id, String pathList)
	{
		super(name);
		this.id=id;
		this.path = pathList;
	}
	
	public String getId() {return id;}
	public String getPath() {return path;}
}
