package com.calretro.pacs.services.eventdispatcher.client.descriptors;

/**
 * Constants are used by exact name, for instance MODIFY_DICOM_SETTINS by ModifyDicomSettingsEvent,
 * so renaming one breaks its users.
 */
public enum EventType 
{
	ALL,

	LOGIN_SUCCESS, 
	LOGIN_FAILURE,
	LOGOFF,

	// User logs
	ADD_USER, 
	EDIT_USER, 
	CHANGE_USER_PW,
	DELETE_USER,

	// Group logs
	ADD_GROUP, 
	EDIT_GROUP,
	DELETE_GROUP,

	INSUFFICIENT_RIGHT,
	EP_EXCEPTION,
	FILE_UPLOAD, 
	
	// Device log
	ADD_DEVICE, EDIT_DEVICE, DELETE_DEVICE, ENABLE_DEVICE, DISABLE_DEVICE, 
	ADD_DEVICECATEGORY, EDIT_DEVICECATEGORY, DELETE_DEVICECATEGORY,
	
	//DICOM Settings updated log
	MODIFY_DICOM_SETTINS, 

	LOG_TO_FILE, 
	PLUGIN_UPLOAD,

	// Study logs
	STUDY_ACQUISITION, 
	STUDY_CORRECTED,
	STUDY_STATUS,
	STUDY_UPDATE
}
