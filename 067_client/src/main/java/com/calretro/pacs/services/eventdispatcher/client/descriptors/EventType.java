/*
 * Lists the kinds of event that each Event carries as its type. The constant name is what
 * appendCmdParams writes after EventType: and what convertForJSON writes as eventType.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors;

/**
 * This enum list all the events type.
 * 
 * 
 */
public enum EventType {
	ALL, 
	LOGIN_SUCCESS, 
	LOGIN_FAILURE, 
	LOGOFF, 
	ADD_USER, 
	EDIT_USER, 
	CHANGE_USER_PW, 
	DELETE_USER, 
	ADD_GROUP, 
	EDIT_GROUP, 
	DELETE_GROUP, 
	INSUFFICIENT_RIGHT, 
	EP_EXCEPTION, 
	FILE_UPLOAD, 
	ADD_DEVICE, 
	EDIT_DEVICE, 
	DELETE_DEVICE, 
	ENABLE_DEVICE,
	DISABLE_DEVICE, 
	ADD_DEVICECATEGORY, 
	EDIT_DEVICECATEGORY, 
	DELETE_DEVICECATEGORY, 
	LOG_TO_FILE, 
	PLUGIN_UPLOAD, 
	STUDY_ACQUISITION,
	STUDY_CORRECTED,
	STUDY_STATUS,
	STUDY_UPDATE
}
