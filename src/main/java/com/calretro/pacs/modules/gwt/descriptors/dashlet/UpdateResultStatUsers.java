/*
 * Collects user statistics per id in a map; addData with an existing id replaces the earlier
 * entry, and setData adopts the caller's map, which size then counts.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import java.util.HashMap;
import java.util.Map;

public class UpdateResultStatUsers extends UpdateResultStat
{
	private Map<String, UpdateResultStatUsersSM> data = new HashMap<String, UpdateResultStatUsersSM>();

	public Map<String, UpdateResultStatUsersSM> Data()
	{
		return data;
	}

	public void setData(Map<String, UpdateResultStatUsersSM> data)
	{
		this.data = data;
	}

	public void addData(String id, UpdateResultStatUsersSM smData)
	{
		data.put(id, smData);
	}
	
	public int size()
	{
		return data.size();
	}
}
