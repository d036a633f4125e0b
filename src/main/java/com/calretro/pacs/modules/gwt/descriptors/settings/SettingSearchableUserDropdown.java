/*
 * Keeps a chosen user name in step with the base string value and holds two HashSets of
 * UserGroupName that start empty, so the add and remove methods work without setup.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * SettingSearchableUserDropdown holds a selected user name together with
 * sets of users to ignore and extra users to add, identified by UserGroupName.
 */
public class SettingSearchableUserDropdown extends SettingType implements Serializable 
{
	private static final long serialVersionUID = 1L;	
	private String value;
	protected Set<UserGroupName> ignoreItems = new HashSet<UserGroupName>();
	protected Set<UserGroupName> extraItems = new HashSet<UserGroupName>();

	public SettingSearchableUserDropdown() {}

	public SettingSearchableUserDropdown(ServerSetting ss) {this(ss.name());}
	public SettingSearchableUserDropdown(String id) {super(id);}

	public String getValue() {return value;}

	/**
	 * Mirrors the name into the base string value, where null becomes "" unless inheritDefault is
	 * set.
	 */
	public void setValue(String userName) 
	{
		value=userName;
		setStringValue(value);
	}

	/**
	 * HashSet ignores an item equal to one already present, as decided by UserGroupName's equals
	 * and hashCode.
	 */
	public void addIgnoreItem(UserGroupName item) {ignoreItems.add(item);}
	public void removeIgnore(UserGroupName item) {ignoreItems.remove(item);}
	public Set<UserGroupName> getIgnoreItems() {return ignoreItems;}
	/**
	 * Replaces the set itself rather than copying it; a null set makes later add and remove calls
	 * throw.
	 */
	public void setIgnoreItems(Set<UserGroupName> items) {ignoreItems = items;}

	public void addExtraItem(UserGroupName item) {extraItems.add(item);}
	public void removeExtraItem(UserGroupName item) {extraItems.remove(item);}
	public Set<UserGroupName> getExtraItems() {return extraItems;}
	public void setExtraItems(Set<UserGroupName> items) {extraItems = items;}
}
