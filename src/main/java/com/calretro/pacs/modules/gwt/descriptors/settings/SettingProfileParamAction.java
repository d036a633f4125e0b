/*
 * Collects single-profile paths and multi-profile entries in two lists that start empty, so the
 * add methods need no setup. The getters return the same list objects, so changes made through
 * them show up here and in toString.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SettingProfileParamAction implements Serializable
{
	private static final long serialVersionUID = 1L;

	// --- List of "SingleProfile" elements
	private List<String> singleList = new ArrayList<String>();

	// --- List of "MultiProfile" elements
	private List<SettingProfileParamMulti> multiList = new ArrayList<SettingProfileParamMulti>();

	public List<String> getSingleList() {return singleList;}
	public List<SettingProfileParamMulti> getMultiList() {return multiList;}

	// --- Add to list
	public void addSingle(String absolutePath) {singleList.add(absolutePath);}
	public void addMulti(SettingProfileParamMulti multiProfile) {multiList.add(multiProfile);}
	
	/**
	 * Renders both lists, e.g. PCAction(singleProfiles=[a, b] multiProfiles=[]).
	 */
	@Override public String toString()
	{
		StringBuilder sb=new StringBuilder("PCAction(");
		sb.append("singleProfiles="+singleList+" multiProfiles="+multiList);
		sb.append(")");
		return sb.toString();
	}
}
