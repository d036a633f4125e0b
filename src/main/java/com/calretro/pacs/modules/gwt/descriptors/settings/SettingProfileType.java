package com.calretro.pacs.modules.gwt.descriptors.settings;

import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.ProfileType;

import java.util.ArrayList;
import java.util.List;

/**
 * SettingProfileType is to be used to store information about the Profiles which are 
 * available to the User. The class extends SettingType, and holds a list of ProfileTypes.
 */
public class SettingProfileType extends SettingType
{
	private static final long serialVersionUID = 1L;

	private List<ProfileType> profileList;
	private String groupName;
	private String userName;
	/**
	 * profileSetting has no default and stays null until setProfileSetting is called.
	 */
	private List<SettingProfileTypeElemBase> profileSetting;  

	/**
	 * Chains to the id constructor with a null id, so profileList always starts as an empty list.
	 */
	public SettingProfileType() {this(null);}
 
	public SettingProfileType(String id) 
	{
		super(id);
		setList(new ArrayList<ProfileType>());		
		}

	public void add(ProfileType p) {profileList.add(p);}
	
	public List<ProfileType> getProfileList() {return profileList;}

	/**
	 * Replaces the list reference rather than copying it. Passing null makes add() throw
	 * NullPointerException.
	 */
	public void setList(List<ProfileType> p) {profileList = p;}
	
	public String getGroupName() {return groupName;}
	public void setGroupName(String grpName) {groupName = grpName;}

	public String getUserName() {return userName;}
	public void setUserName(String uName) {userName = uName;}
	
	public List<SettingProfileTypeElemBase> getProfileSetting() {return profileSetting;}
	public void setProfileSetting(List<SettingProfileTypeElemBase> pSetting) {profileSetting=pSetting;}
}
