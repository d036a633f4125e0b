/*
 * Holds the data for a partial forward: series UIDs and numbers, a set of object file names, an
 * object count and sopiMap, a map from string to string. The constructor stores the given
 * references as they are, so the HashMap created at the field is replaced at once. Each getter and
 * setter works on the stored reference.
 */
package com.calretro.pacs.evo.client.list.gui;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PartialForwardData {

	private List<String> seriesUIDs;
	private List<String> seriesNumbers;
	private Set<String> objectFileNames;
	private Map<String,String> sopiMap = new HashMap<String,String>();
	/**
	 * Stored separately from objectFileNames and never checked against its size.
	 */
	private int objectNum;
	
	public PartialForwardData(List<String> seriesUIDs,
			List<String> seriesNumbers, Set<String> objectFileNames,
			int objectNum, Map<String, String> sopiMap) {
		super();
		this.seriesUIDs = seriesUIDs;
		this.seriesNumbers = seriesNumbers;
		this.objectFileNames = objectFileNames;
		this.objectNum = objectNum;
		this.sopiMap = sopiMap;
	}
	
	public List<String> getSeriesUIDs() {
		return seriesUIDs;
	}
	public void setSeriesUIDs(List<String> seriesUIDs) {
		this.seriesUIDs = seriesUIDs;
	}
	public List<String> getSeriesNumbers() {
		return seriesNumbers;
	}
	public void setSeriesNumbers(List<String> seriesNumbers) {
		this.seriesNumbers = seriesNumbers;
	}
	public Set<String> getObjectFileNames() {
		return objectFileNames;
	}
	public void setObjectFileNames(Set<String> objectFileNames) {
		this.objectFileNames = objectFileNames;
	}
	public int getObjectNum() {
		return objectNum;
	}
	public void setObjectNum(int objectNum) {
		this.objectNum = objectNum;
	}

	public Map<String, String> getSopiMap() {
		return sopiMap;
	}

	public void setSopiMap(Map<String, String> sopiMap) {
		this.sopiMap = sopiMap;
	}
	
	
}
