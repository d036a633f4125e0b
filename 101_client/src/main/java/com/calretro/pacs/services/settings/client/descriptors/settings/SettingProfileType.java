/*
 * Describes a profile-type setting: a list of ProfileType entries, the group and user name it
 * refers to, and a list of SettingProfileTypeElemBase nodes, where branch nodes hold further
 * nodes.
 */
package com.calretro.pacs.services.settings.client.descriptors.settings;

import com.calretro.pacs.services.settings.client.descriptors.settings.user.profile.ProfileType;

import java.util.ArrayList;
import java.util.List;

public class SettingProfileType extends SettingType {
	private static final long serialVersionUID = 1L;
	
	private List<ProfileType> profileList;
	private String groupName;
	private String userName;
	private List<SettingProfileTypeElemBase> profileSetting;
	
	public SettingProfileType() {
		// Delegating with a null id still runs the list setup in the other constructor, so both
		// constructors leave an empty list in place.
		this(null);
	}
	
	public SettingProfileType(String id) {
		super(id);
		// Starting with an empty list lets add be called right away; setList swaps in another list
		// and later adds go to that one.
		setList(new ArrayList<ProfileType>());
	}
	
	public void add(ProfileType profileType) {
		profileList.add(profileType);
	}

	public List<ProfileType> getProfileList() {
		return profileList;
	}

	public void setList(List<ProfileType> profileList) {
		this.profileList = profileList;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * profileSetting has no initial value, so this returns null until setProfileSetting is called.
	 */
	public List<SettingProfileTypeElemBase> getProfileSetting() {
		return profileSetting;
	}

	public void setProfileSetting(List<SettingProfileTypeElemBase> profileSetting) {
		this.profileSetting = profileSetting;
	}
}
