/*
 * Describes one settings profile entry: the level it belongs to, a name, a group name and a
 * subtitle flag.
 */
package com.calretro.pacs.services.settings.client.descriptors.settings.user.profile;

import java.io.Serializable;

public class ProfileType implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String groupName;
	private UserType type;
	/**
	 * Starts false. The no-argument constructor also leaves name, groupName and type null.
	 */
	private boolean isSubTitle = false;
	
	public ProfileType() {
	}
	
	public ProfileType(UserType type, String name, String groupName, boolean isSubTitle) {
		this.type = type;
		this.name = name;
		this.groupName = groupName;
		// Goes through the setter while the other fields are assigned directly; the stored result
		// is the same.
		this.setSubTitle(isSubTitle);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroupName() {
		return groupName;
	}


	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public UserType getType() {
		return type;
	}

	public void setType(UserType type) {
		this.type = type;
	}

	public boolean isSubTitle() {
		return isSubTitle;
	}

	public void setSubTitle(boolean isSubTitle) {
		this.isSubTitle = isSubTitle;
	}
}
