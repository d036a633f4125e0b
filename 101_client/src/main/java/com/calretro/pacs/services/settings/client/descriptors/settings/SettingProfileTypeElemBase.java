/*
 * Base of the profile-setting element nodes, holding only a name fixed at construction, which is
 * null after the no-argument constructor.
 */
package com.calretro.pacs.services.settings.client.descriptors.settings;

import java.io.Serializable;

public abstract class SettingProfileTypeElemBase implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String name;
	
	public SettingProfileTypeElemBase() {
		this(null);
	}
	
	public SettingProfileTypeElemBase(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
}
