/*
 * Element node holding a name, an id and one path string, all fixed at construction.
 */
package com.calretro.pacs.services.settings.client.descriptors.settings;

public class SettingProfileTypeElemMulti extends SettingProfileTypeElemBase {
	private static final long serialVersionUID = 1L;
	
	private String id;
	private String path;
	
	public SettingProfileTypeElemMulti() {
	}
	
	public SettingProfileTypeElemMulti(String name, String id, String pathList) {
		super(name);
		this.id = id;
		// Despite its name, the pathList argument is a single string and is stored as path.
		this.path = pathList;
	}

	public String getId() {
		return id;
	}
	
	public String getPath() {
		return path;
	}
}
