/*
 * Element node holding a name and a list of paths, both fixed at construction.
 */
package com.calretro.pacs.services.settings.client.descriptors.settings;

import java.util.List;

public class SettingProfileTypeElemSingle extends SettingProfileTypeElemBase {
	private static final long serialVersionUID = 1L;
	
	private List<String> pathList;
	
	/**
	 * Leaves pathList null.
	 */
	public SettingProfileTypeElemSingle() {
	}
	
	public SettingProfileTypeElemSingle(String name, List<String> pathList) {
		super(name);
		this.pathList = pathList;
	}
	
	public List<String> getPathList() {
		return pathList;
	}
}
