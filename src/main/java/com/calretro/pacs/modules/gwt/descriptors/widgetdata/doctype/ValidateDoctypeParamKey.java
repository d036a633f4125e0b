/*
 * Four keys naming uniqueness checks on doctype ID or name.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.doctype;

public enum ValidateDoctypeParamKey {
	
	UNIQUE_DOCTYPEID, 
	UNIQUE_NAME,
	UNIQUE_DOCTYPEID_DELETED,
	UNIQUE_NAME_DELETED

}
