/*
 * Logs that a user changed device DICOM settings, with one factory for the services settings and
 * one for the printer settings. Neither event carries detail beyond its EventType and a message
 * naming the user.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

public class ModifyDicomSettingsEvent extends LogToFileEvent{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Parameter order differs from the parent: eventType comes last here and is passed second to
	 * super.
	 */
	protected ModifyDicomSettingsEvent(String ident, String userId,
			String sessionId, EventType eventType) {
		super(ident, eventType, userId, sessionId);
	}

	public static ModifyDicomSettingsEvent createServicesEvent(String ident, String userId, String sessionId){
		ModifyDicomSettingsEvent event = new ModifyDicomSettingsEvent(ident, userId, sessionId, EventType.MODIFY_DICOM_SERVICES);
		event.setInformation(userId + " has changed device DICOM Services settings");
		return event;
	}
	
	public static ModifyDicomSettingsEvent createPrinterEvent(String ident, String userId, String sessionId){
		ModifyDicomSettingsEvent event = new ModifyDicomSettingsEvent(ident, userId, sessionId, EventType.MODIFY_DICOM_PRINTCFG);
		event.setInformation(userId + " has changed device DICOM Printer settings");
		return event;
	}
	
}
