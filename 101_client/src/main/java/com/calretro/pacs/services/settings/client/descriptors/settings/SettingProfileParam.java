/*
 * Holds a source user type, group name and name, a target user type and name, and a composed flag,
 * all fixed at construction. Two lists then grow through addSingle and addMulti: plain path
 * strings in one, SettingProfileParamMulti entries in the other. Nothing here reads or processes
 * the lists; the getters hand them out as they are.
 */
package com.calretro.pacs.services.settings.client.descriptors.settings;

import com.calretro.pacs.services.settings.client.descriptors.settings.user.profile.UserType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SettingProfileParam implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private UserType fromType;
	private String fromGroupName;
	private String fromName;
	private UserType toType;
	private boolean composed;
	private String toName;
	private List<String> singleList;
	private List<SettingProfileParamMulti> multiList;

	/**
	 * This constructor leaves both lists null, so addSingle and addMulti need an instance built by
	 * the six-argument constructor, the only one that creates them.
	 */
	public SettingProfileParam() {
	}

	public SettingProfileParam(UserType fromType, String fromGroupName, String fromName, boolean composed, UserType toType, String toName) {
		super();
		this.fromType = fromType;
		this.fromGroupName = fromGroupName;
		this.fromName = fromName;
		this.composed = composed;
		this.toType = toType;
		this.toName = toName;
		
		// Both lists start empty and are filled afterwards by addSingle and addMulti.
		singleList = new ArrayList<String>();
		multiList = new ArrayList<SettingProfileParamMulti>();
	}

	public void addSingle(String path) {
		singleList.add(path);
	}

	public void addMulti(SettingProfileParamMulti multi) {
		multiList.add(multi);
	}

	public UserType getFromType() {
		return fromType;
	}

	public String getFromGroupName() {
		return fromGroupName;
	}

	public String getFromName() {
		return fromName;
	}

	public boolean isComposed() {
		return composed;
	}
	
	public UserType getToType() {
		return toType;
	}

	public String getToName() {
		return toName;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes to it show up in this object.
	 */
	public List<String> getSingleList() {
		return singleList;
	}

	public List<SettingProfileParamMulti> getMultiList() {
		return multiList;
	}
}
