/*
 * Collects merge values by column id, each tagged with a source of study, new, order or other.
 */
package com.calretro.pacs.modules.gwt.descriptors.list;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class QCMergeChanges implements Serializable{
	
	public static enum FieldSource {
		STUDY,
		NEW,
		ORDER,
		OTHER;
	}

	
	public static class QCFieldData implements Serializable {
		private QCMergeChanges.FieldSource source;
		private String value;
		
		public QCFieldData(){}
		
		public QCFieldData(String value, QCMergeChanges.FieldSource source) {
			this.source = source;
			this.value = value;
		}

		public FieldSource getSource() {
			return source;
		}

		public void setSource(FieldSource source) {
			this.source = source;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * addValue puts into a HashMap, so adding a second value for the same column id replaces the
	 * first. setData swaps in the caller's map, and later adds go into that map.
	 */
	Map<String, QCFieldData> data = new HashMap<String, QCFieldData>();

	public void setData(Map<String, QCFieldData> data) {
		this.data = data;
	}
	
	public Map<String, QCFieldData> getData() {
		return data;
	}
	
	public void addValue(String colId, QCFieldData fieldData) {
		this.data.put(colId, fieldData);		
	}
}
