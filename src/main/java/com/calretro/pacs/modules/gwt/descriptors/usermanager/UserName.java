package com.calretro.pacs.modules.gwt.descriptors.usermanager;

import java.io.Serializable;

/**
 * The id and the names of a user or a group, as lists and messages show them.
 */
public class UserName implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	protected String firstName;
	protected String lastName;
	protected String displayName;

	public UserName() {}

	public UserName(String id) {
		this.id = id;
	}

	public UserName(String id, String displayName) {
		this.id = id;
		this.displayName = displayName;
	}

	public UserName(String id, String firstName, String lastName, String displayName) {
		this.id = id;
		this.firstName = firstName;
		this.lastName = lastName;
		this.displayName = displayName;
	}

	public String getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * The display name, or the id where the display name is empty.
	 */
	public String display() {
		return displayName == null || displayName.isEmpty() ? id : displayName;
	}
}
