/*
 * Represents a user as a group member, adding an original and a new group id to the inherited id
 * and display name. The shared comparator orders members case-insensitively by id, then by display
 * name, while equals matches on exact id alone.
 */
package com.calretro.pacs.modules.gwt.descriptors.usermanager;

import java.io.Serializable;
import java.util.Comparator;

public class GroupMemberUser extends UserName implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * A null first argument sorts ahead; otherwise lowercased ids decide, so "Bob" against "alice"
	 * compares "bob" with "alice" and alice comes first. On equal ids, a null display name in o1
	 * sorts first, then one in o2 sorts last, and otherwise lowercased display names decide.
	 */
	public static final Comparator<GroupMemberUser> comparator = new Comparator<GroupMemberUser>() {

		@Override
		public int compare(GroupMemberUser o1, GroupMemberUser o2) {
			if(o1 == null){
				return -1;
			}
			if(o2 == null){
				return 1;
			}
			int idCompare = o1.id.toLowerCase().compareTo(o2.id.toLowerCase());
			if(idCompare == 0){
				if(o1.displayName == null){
					return -1;
				}
				if(o2.displayName == null){
					return 1;
				}
				return o1.displayName.toLowerCase().compareTo(o2.displayName.toLowerCase());
			}else{
				return idCompare;
			}
		}
	};
	
	private String originalGroupId;
	private String newGroupId;
	
	public GroupMemberUser(){}

	public GroupMemberUser(String id, String displayName, String originalGroupId) {
		super(id, displayName);
		this.originalGroupId = originalGroupId;
	}
	public GroupMemberUser(String id,
			String firstName, 
			String lastName, 
			String displayName, 
			String originalGroupId) {
		super(id, firstName, lastName, displayName);
		this.originalGroupId = originalGroupId;
	}

	@Override
	public String toString(){
		StringBuffer buf = new StringBuffer();
		buf.append("UserId:").append(id).append(" DisplayName:").append(displayName);
		return buf.toString();
	}
	public String getOriginalGroupId() {
		return originalGroupId;
	}
	public void setOriginalGroupId(String originalGroupId) {
		this.originalGroupId = originalGroupId;
	}
	public String getNewGroupId() {
		return newGroupId;
	}
	public void setNewGroupId(String newGroupId) {
		this.newGroupId = newGroupId;
	}
	/**
	 * Requires a non-null id on this object and a GroupMemberUser argument; after that only the
	 * ids decide, case-sensitively, so group ids and display names play no part.
	 */
	@Override
	public boolean equals(Object other) {
		if(id == null){
			return false;
		}
		if(!(other instanceof GroupMemberUser)){
			return false;
		}
		GroupMemberUser user = (GroupMemberUser)other;
		if(id.equals(user.id)){
			return true;
		}else{
			return false;
		}
	}
	
}
