/*
 * Extends UserName into an entry that is either a user or a group, a group being marked by an id
 * starting with "#". A group can list its members, and any entry can be flagged deleted, which
 * makes it unequal to everything. Natural ordering is by id, while getComparator sorts for
 * display.
 */
package com.calretro.pacs.modules.gwt.descriptors.messaging;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class UserGroupName extends UserName implements Serializable, Comparable<UserGroupName> { 
	private static final long serialVersionUID = 1L;
	
	public static final String GROUPID_PREFIX = "#";
	
	/**
	 * Nulls sort first and groups before users; within each kind the display text compares
	 * case-insensitively. For groups the first character is skipped, e.g. "#b" and "#A" compare as
	 * "b" and "a", putting "#A" first, and a group's display text must not be empty or substring
	 * throws.
	 */
	private static final Comparator<UserGroupName> userNameComparator = new Comparator<UserGroupName>() {
		@Override
		public int compare(UserGroupName un1, UserGroupName un2) {
			if(un1 == null)
				return -1;
			if(un2 == null)
				return  1;
			
			if(un1.isGroup()) {
				if(un2.isGroup()) {
					// both groups - skip over the # group prefix
					return un1.display().substring(1).toLowerCase().compareTo(un2.display().substring(1).toLowerCase());
				}
				else {
					// group before user
					return -1;
				}
			}
			else {
				if(un2.isGroup()) {
					// user after group
					return 1;
				}
				else {
					// both users
					return un1.display().toLowerCase().compareTo(un2.display().toLowerCase());
				}
			}
		}
	};
	
	public List<UserGroupName> members = new ArrayList<UserGroupName>();
	public boolean deleted 	= false;

	public UserGroupName() {}
	
	public UserGroupName(String id) {
		super(id);
	}
	
	public UserGroupName(String id, String displayName) {
		super(id, displayName);
	}
	
	public UserGroupName(String id, String firstName, String lastName, String displayName) {
		super(id, firstName, lastName, displayName);
	}
	
	public UserGroupName(String id, String displayName, boolean deleted) {
		super(id, displayName);
		this.deleted = deleted;
	}
	
	public UserGroupName(String id, String firstName, String lastName, String displayName, boolean deleted) {
		super(id, firstName, lastName, displayName);
		this.deleted = deleted;
	}
	
	/**
	 * Requires a non-null id.
	 */
	public boolean isGroup() {
		return id.startsWith(GROUPID_PREFIX);
	}
	
	public void addMember(UserGroupName un) {
		members.add(un);
	}

	public boolean isMember(UserGroupName un) {
		return members.contains(un);
	}
	
	/**
	 * A deleted entry equals nothing, not even itself, so list lookups such as isMember never find
	 * it; otherwise entries match when their ids are equal, case-sensitively.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof UserGroupName))
			return false;
		UserGroupName un = (UserGroupName) other;
		if(un.deleted || this.deleted)
			return false;
		
		if(this.id.equals(un.id))
			return true;
		else
			return false;
	}

	/**
	 * Case-sensitive by id, unlike the display comparator, so the two orderings can differ.
	 */
	@Override
	public int compareTo(UserGroupName other) {
		return this.id.compareTo(other.id);
	}
	
	public static Comparator<UserGroupName> getComparator() {
		return userNameComparator;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
}
