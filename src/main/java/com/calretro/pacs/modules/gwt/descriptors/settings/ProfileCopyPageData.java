package com.calretro.pacs.modules.gwt.descriptors.settings;

import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;

import java.io.Serializable;
import java.util.List;

/**
 * POJO for transferring data for the Profile Copy Page over the server client boundary.
 */
public class ProfileCopyPageData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The type of the profile, being copied
	 */
	private UserType type;

	/**
	 * The user id (or role id)
	 */
	private String userId;

	/**
	 * The group id
	 */
	private String groupId;

	/**
	 * Main page info, structure and categories
	 */
	private List<SettingProfileTypeElemBase> copyProfileSettingList;

	/**
	 * contains XML of the result composed profile
	 */
	private String composedProfileXml;

	/**
	 * contains XML of the result simple profile
	 */
	private String simpleProfileXml;


	/**
	 * serialization constructor
	 */
	public ProfileCopyPageData() {

	}

	/**
	 * regular constructor
	 */
	public ProfileCopyPageData(UserType type, String userId, String groupId) {
		// Only type and the ids are set here; the setting list and both XML strings stay null
		// until their setters are called.
		super();
		this.type = type;
		this.userId = userId;
		this.groupId = groupId;
	}

	public UserType getType() {
		return type;
	}

	public void setType(UserType type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public List<SettingProfileTypeElemBase> getCopyProfileSettingList() {
		return copyProfileSettingList;
	}

	/**
	 * The list is stored by reference, not copied.
	 */
	public void setCopyProfileSettingList(List<SettingProfileTypeElemBase> copyProfileSettingList) {
		this.copyProfileSettingList = copyProfileSettingList;
	}

	public String getComposedProfileXml() {
		return composedProfileXml;
	}

	/**
	 * Filled only by the setter; null means no composed result has been set yet.
	 */
	public void setComposedProfileXml(String composedProfileXml) {
		this.composedProfileXml = composedProfileXml;
	}

	public String getSimpleProfileXml() {
		return simpleProfileXml;
	}

	/**
	 * Filled only by the setter; null means no simple result has been set yet.
	 */
	public void setSimpleProfileXml(String simpleProfileXml) {
		this.simpleProfileXml = simpleProfileXml;
	}

}
