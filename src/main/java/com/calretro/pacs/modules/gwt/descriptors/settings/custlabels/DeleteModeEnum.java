/*
 * Delete modes for a calculated field; CustLabelsCalcField tests for RESETABLE and DELETABLE.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings.custlabels;

public enum DeleteModeEnum {
	NO_DELETE,
	RESETABLE,
	DELETABLE,
	FILTERED_IN_LIST; 
	
}
