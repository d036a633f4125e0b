package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

/**
 * This class describe a event of plugin uploaded.
 * 
 * 
 */
public class PluginUploadEvent extends UserEvent {
	private static final long serialVersionUID = 1L;
	protected String errorMessage;
	protected String fileName;

	/**
	 * Create an event of successful plugin upload.
	 * 
	 * @param userId
	 * @param fileName
	 */
	public PluginUploadEvent(String userId, String fileName) {
		// A null error message marks a successful upload.
		this(userId, fileName, null);
	}

	/**
	 * 
	 * Create a failed plugin upload.
	 * 
	 * @param userId
	 * @param fileName
	 * @param errorMessage
	 */
	public PluginUploadEvent(String userId, String fileName, String errorMessage) {
		super(EventType.PLUGIN_UPLOAD, userId);
		this.errorMessage = errorMessage;
		this.fileName = fileName;
	}

	public boolean hasError() {
		// Null and empty messages both count as no error.
		return (errorMessage != null && !errorMessage.equals(""));
	}

	/**
	 * Get the message of error like : "V2 class not found xxxx.plugin" every
	 * language is welcome.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	public String getFileName() {
		return fileName;
	}
}
