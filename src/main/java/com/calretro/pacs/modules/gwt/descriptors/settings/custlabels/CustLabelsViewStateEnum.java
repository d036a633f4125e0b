/*
 * Lists the states the custom labels view switches between through ChangeViewParam.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings.custlabels;

public enum CustLabelsViewStateEnum {
	LIST,
	EDITDICOM,
	ADDCALC,
	INFO,
	ACTION;
	
}
