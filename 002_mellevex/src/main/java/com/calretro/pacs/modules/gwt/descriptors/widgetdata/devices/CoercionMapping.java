/*
 * Lists the coercion mapping kinds. Each constant fixes three strings, read back through the
 * getters: a short map ID, a display label and a message resource key.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices;

public enum CoercionMapping {
	Trailing	("post",		"Trailing",			"JSPUTIL_DICOMTOOLBOX_TRAILING_GLOBAL_DICOM_MAPPING"),
	Preceding	("pre",			"Preceding",		"JSPUTIL_DICOMTOOLBOX_PRECEDING_GLOBAL_DICOM_MAPPING"),
	Viewer		("viewer",		"Viewer",			"JSPUTIL_DICOMTOOLBOX_VIEWER_GLOBAL_DICOM_MAPPING"),
	TrailingOut	("outpost",		"OutTrailing",		"JSPUTIL_DICOMTOOLBOX_OUTTRAILING_GLOBAL_DICOM_MAPPING"),
	PrecedingOut("outpre",		"OutPreceding",		"JSPUTIL_DICOMTOOLBOX_OUTPRECEDING_GLOBAL_DICOM_MAPPING"),
	Media		("media",		"Media",			"JSPUTIL_DICOMTOOLBOX_MEDIA_DEFAULT_COERCION_RULES");
	
	private String mapID;
	private String display;
	private String messageResource;
	
	/**
	 * Runs once per constant when the enum loads; no setters exist, so the three values never
	 * change afterwards.
	 */
	private CoercionMapping(String mapID, String display, String messageResource) {
		this.mapID = mapID;
		this.display = display;
		this.messageResource = messageResource;
	}
	
	
	public String getMapID() {
		return this.mapID;
	}
	
	
	public String getDisplay() {
		return this.display;
	}
	
	
	public String getMessageResource() {
		return this.messageResource;
	}
}
