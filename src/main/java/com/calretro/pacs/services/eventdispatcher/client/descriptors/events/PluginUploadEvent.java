/*
 * Records a plugin upload by a user under PLUGIN_UPLOAD, holding the file name and an optional
 * error message. createEvent picks a success or failure sentence depending on whether an error is
 * present.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

/**
 * Event triggered by uploading plugin.
 *
 */
public class PluginUploadEvent extends LogToFileEvent {

    private static final long serialVersionUID = 1L;

    protected String errorMessage;
    
    protected String fileName;

    public PluginUploadEvent(String ident, String userId, String sessionId, String fileName) {
    	// Passes a null error, so hasError is false, and no information text is set, unlike
    	// createEvent.
    	this(ident, userId, sessionId, fileName, null);
    }

    protected PluginUploadEvent(String ident, String userId, String sessionId, String fileName, String errorMessage) {
    	super(ident, EventType.PLUGIN_UPLOAD, userId, sessionId);
    	this.errorMessage = errorMessage;
    	this.fileName = fileName;
    }
    
    public static PluginUploadEvent createEvent(String ident, String userId, String sessionId, String fileName, String errorMessage) {
    	PluginUploadEvent event = new PluginUploadEvent(ident, userId, sessionId, fileName, errorMessage);
    	if (event.hasError()) {
    		event.setInformation(userId + " failed to upload plugin " + fileName);
    	} else {
    		event.setInformation(userId + " uploaded plugin " + fileName);
    	}
    	return event;
    }

	public boolean hasError() {
		// Both null and an empty string count as no error, so createEvent with "" logs "u1
		// uploaded plugin x.jar".
		return (errorMessage != null && !errorMessage.equals(""));
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}

	public String getFileName() {
		return fileName;
	}

}
