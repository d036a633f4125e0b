/*
 * Serializable value holder pairing a name and a group name with a UserType and a sub-title flag.
 * Instances sort by name alone, ignoring case, so group name, type and flag play no part in
 * ordering.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings.user.profile;

import java.io.Serializable;

public class ProfileType implements Serializable, Comparable<ProfileType> {
	private static final long serialVersionUID = 1L;
	
	private String				name;
	private String				groupName;
	private UserType			type;
	private boolean				isSubTitle	= false;

	public ProfileType() {
	}

	public ProfileType(UserType type, String name, String groupName, boolean isSubTitle) {
		this.type = type;
		this.name = name;
		this.groupName = groupName;
		setSubTitle(isSubTitle);
	}

	/**
	 * Both names are lowercased before comparing, so "Admin" and "admin" compare as 0; a null name
	 * on either side throws NullPointerException.
	 */
	public int compareTo(ProfileType o) {
		return (name.toLowerCase().compareTo(o.name.toLowerCase()));
	}

	public String getName() {
		return (name);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroupName() {
		return (groupName);
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public UserType getType() {
		return (type);
	}

	public void setType(UserType type) {
		this.type = type;
	}

	public boolean isSubTitle() {
		return (isSubTitle);
	}

	public void setSubTitle(boolean isSubTitle) {
		this.isSubTitle = isSubTitle;
	}
}
