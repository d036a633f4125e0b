/*
 * Collects task counters per id in a map; addData with an existing id replaces the earlier entry,
 * and setData adopts the caller's map as is.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import java.util.HashMap;
import java.util.Map;

public class UpdateResultTasks extends UpdateResultStat {

	private Map<String, UpdateResultTasksSM> data = new HashMap<String, UpdateResultTasksSM>();
	
	public Map<String, UpdateResultTasksSM> Data(){
		return data;
	}

	public void setData(Map<String, UpdateResultTasksSM> data) {
		this.data = data;
	}
	
	public void addData(String id, UpdateResultTasksSM smData){
		data.put(id, smData);
	}
}
