/*
 * Edit modes for a calculated field, returned by CustLabelsCalcField.getEditMode.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings.custlabels;

public enum EditModeEnum {
	NO_EDIT,
	EDITABLE,
	RELATED_ACTION_NO_RIGHT;
}
