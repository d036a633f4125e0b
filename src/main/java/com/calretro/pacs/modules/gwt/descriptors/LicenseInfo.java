/*
 * Carries a license summary: a string, user, device, study and order counts, an int of flags, and
 * a plugin map keyed by string. Values are set once in the constructor and only read afterwards.
 */
package com.calretro.pacs.modules.gwt.descriptors;

import com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin;

import java.util.TreeMap;

/**
 * Holds license info. This is serialized from the server and is used to
 * transfer license information to client boundaries.
 * 
 * 
 */
public class LicenseInfo
{
	private String ct;
	private int userCount;
	private int deviceCount;
	private int flags;
	private int studyCount;
	private int orderCount;
	private TreeMap<String, Plugin> pluginInfo;

	/**
	 * Stores the given map itself, not a copy, so later changes made by the caller show through
	 * getPluginInfo.
	 */
	public LicenseInfo(final String ct, final int userCount, final int deviceCount, final int flags, final int studyCount, final int orderCount, final TreeMap<String, Plugin> pluginInfo)
	{
		this.ct = ct;
		this.userCount = userCount;
		this.deviceCount = deviceCount;
		this.flags = flags;
		this.studyCount = studyCount;
		this.orderCount = orderCount;
		this.pluginInfo = pluginInfo;
	}

	public String getCt()
	{
		return ct;
	}

	public int getUserCount()
	{
		return userCount;
	}

	public int getDeviceCount()
	{
		return deviceCount;
	}

	public int getFlags()
	{
		return flags;
	}

	public int getStudyCount()
	{
		return studyCount;
	}

	public int getOrderCount()
	{
		return orderCount;
	}

	/**
	 * Returns the stored TreeMap, iterated in key order, or null if null was passed in.
	 */
	public TreeMap<String, Plugin> getPluginInfo()
	{
		return pluginInfo;
	}
}
