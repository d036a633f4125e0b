/*
 * Reports the outcome of saving a custom-label field as two string maps, one for warnings and one
 * for errors, both kept by reference.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings.custlabels;

import java.io.Serializable;
import java.util.Map;

public class SaveFieldResult  implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private Map<String, String> warningMap;
	
	private Map<String, String> errorMap;

	
	/**
	 * Leaves both maps null, so both getters return null.
	 */
	protected SaveFieldResult() {
	}
	
	public SaveFieldResult(Map<String, String> warningMap,
			Map<String, String> errorMap) {
		super();
		this.warningMap = warningMap;
		this.errorMap = errorMap;
	}

	public Map<String, String> getWarningMap() {
		return warningMap;
	}
	
	public Map<String, String> getErrorMap() {
		return errorMap;
	}	
	
	
	
}
