/*
 * Bundles what the callback hook settings page needs into one serializable object: the selectable
 * message formats, the trigger action names, a string-to-string field map and the existing hook
 * records.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings.callbackhook;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CallbackHookPageData implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	List<CallbackHookFormatEnum> formatList;
	private List<String> actionList;
	private Map<String,String> fields;
	private List<CallbackHookRecord> recordList;
	
	/**
	 * Leaves all three lists and the map null.
	 */
	protected CallbackHookPageData() {
		
	}
	
	/**
	 * Stores the given collections by reference without copying them, so later changes made
	 * through the caller's references show up through the getters.
	 */
	public CallbackHookPageData(List<CallbackHookFormatEnum> formatList, List<String> actionList, Map<String, String> fields, List<CallbackHookRecord> recordList) {
		super();
		this.formatList = formatList;
		this.actionList = actionList;
		this.fields = fields;
		this.recordList = recordList;
	}

	public List<CallbackHookFormatEnum> getFormatList() {
		return formatList;
	}


	public List<String> getActionList() {
		return actionList;
	}
	
	public Map<String, String> getFields() {
		return fields;
	}
	
	public List<CallbackHookRecord> getRecordList() {
		return recordList;
	}
	
}
