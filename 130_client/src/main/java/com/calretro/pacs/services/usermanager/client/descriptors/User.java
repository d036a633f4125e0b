/*
 * Serializable user account: id, full name, plugin names, groups, locations, forced rights, a
 * primary group, a password flag, and group ids visible for messaging. Identity, ordering and
 * hashing all rest only on userId, so two User objects with the same id are equal whatever their
 * other fields. Most fields are set once in the full constructor. Only the password flag has a
 * setter.
 */
package com.calretro.pacs.services.usermanager.client.descriptors;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class User implements Serializable, Comparable<User>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Empty-string defaults, so the no-arg constructor gives an object whose compareTo and equals
	 * work without nulls.
	 */
	private String userId = "";
	private String fullname = "";
	/**
	 * Stays null after the no-arg constructor, unlike groups.
	 */
	private Set<String> pluginNames;
	private List<Group> groups = new ArrayList<Group>();
	private List<Location> locations;
	private AccessList forcedRights = new AccessList();
	private Group primaryGroup = null;	

	private boolean userPwCha = false;

	private List<String> visibleGroupIdsForMessaging = new ArrayList<String>();
	
	private ThingsToRefactorButItCompiles ttrbic = new ThingsToRefactorButItCompiles();
	
	public User() 
	{
		
	}
	
	public User(String userId, String fullname, List<Location> locations, AccessList forcedRights, Collection<String> pluginNamesCollection, List<Group> groups,
								 Group primaryGroup,
								 List<String> visibleGroupIdsForMessaging)
	{
		this.userId = userId;
		this.fullname = fullname;
		// Copied into a new HashSet, which removes duplicates. A null collection throws
		// NullPointerException.
		this.pluginNames = new HashSet<String>(pluginNamesCollection); 
		// The lists and the AccessList are stored by reference, so changes the caller makes
		// afterwards show through the getters.
		this.groups = groups;
		this.locations = locations;
		this.forcedRights = forcedRights;
		this.primaryGroup = primaryGroup;
		this.visibleGroupIdsForMessaging = visibleGroupIdsForMessaging;
	}

	public String getUserId() 
	{
		return userId;
	}

	public String getFullName() 
	{
		return fullname;
	}
	
	public List<Group> getGroups() 
	{
		return groups;
	}

	public List<Location> getLocations() 
	{
		return locations;
	}

	public AccessList getForcedRights() 
	{
		return forcedRights;
	}
	
	public Set<String> getPluginNames() 
	{
		return pluginNames;
	}

	public Group getPrimaryGroup() 
	{
		return primaryGroup;
	}
 
	public boolean isMemberOf(Group group)
	{
		// Linear scan using Group.equals. A null groups list, which is possible through the
		// constructor, throws here.
		for (Group g: groups)
		{
			if (g.equals(group))
			{
				return true;
			}
		}
		
		return false;
	}

	public ThingsToRefactorButItCompiles getTtrbic()
	{
		return ttrbic;
	}

	public List<String> getVisibleGroupIdsForMessaging() 
	{
		return visibleGroupIdsForMessaging;
	}

	
	public boolean isUserPwCha() 
	{
		return userPwCha;
	}

	public void setUserPwCha(boolean userPwCha) 
	{
		this.userPwCha = userPwCha;
	}

	@Override
	public int compareTo(User user) 
	{
		// Lexicographic by userId. A null id on either side throws NullPointerException.
		return getUserId().compareTo(user.getUserId());
	}

	@Override
	public int hashCode() 
	{
		final int prime = 31;
		int result = 1;
		// Hashes only userId, matching equals. A null id contributes 0, so the result is 31.
		result = prime * result + ((userId == null) ? 0 : userId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a subclass instance never equals a plain User.
		if (getClass() != obj.getClass())
			return false;
		User other = (User) obj;
		if (userId == null) 
		{
			if (other.userId != null)
				return false;
		} 
		else if (!userId.equals(other.userId))
			return false;
		return true;
	}
}
