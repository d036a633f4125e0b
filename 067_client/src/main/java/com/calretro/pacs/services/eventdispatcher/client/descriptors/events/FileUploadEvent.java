/*
 * Records a user's file upload together with the temporary directory and file name of the uploaded
 * file. convertForJSON replaces the base output: it writes the event type plus a two-entry
 * eventDataProperty array of property/value pairs. getParams adds both fields to the inherited
 * map.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventUtils;

import java.util.Map;

/**
 * Class describing a FileUploadEvent.
 * 
 * 
 */
public class FileUploadEvent extends UserEvent {

	private static final long serialVersionUID = 1L;
	protected String tmpFileDir;
	protected String tmpFileName;
	private final String TMP_FILE_NAME = "TMP_FILE_NAME";
	private final String TMP_FILE_DIR = "TMP_FILE_DIR";

	/**
	 * Simple initialization for "only interested to get notified of a fileUpload
	 * event". useful to print information in logs
	 * 
	 * @param userId
	 */
	public FileUploadEvent(String userId) {
		// Passes empty strings rather than nulls, so convertForJSON writes "eventValue":"" for
		// both entries.
		this(userId, "", "");
	}

	public FileUploadEvent(String userId, String tmpFileDir, String tmpFileName) {
		super(EventType.FILE_UPLOAD, userId);
		this.tmpFileDir = tmpFileDir;
		this.tmpFileName = tmpFileName;
	}

	public String getTmpFileDir() {
		return tmpFileDir;
	}

	public String getTmpFileName() {
		return tmpFileName;
	}

	@Override
	public String convertForJSON() {
		StringBuilder build = new StringBuilder();
		// Example: name a.txt and dir /tmp give
		// {"eventType":"FILE_UPLOAD","eventDataProperty":[{"eventProperty":"TMP_FILE_NAME","eventValue":"a.txt"},{"eventProperty":"TMP_FILE_DIR","eventValue":"/tmp"}]}.
		build.append("{" + EventUtils.generateJASONData("eventType", type.toString())
				+ "," + EventUtils.generateJASONKey("eventDataProperty") + "[");
		build.append("{" + EventUtils.generateJASONData("eventProperty", TMP_FILE_NAME) + ","
				+ EventUtils.generateJASONData("eventValue", tmpFileName) + "}");
		// The leading comma separates the second array element from the first, and the name entry
		// always comes before the dir entry.
		build.append(",{" + EventUtils.generateJASONData("eventProperty", TMP_FILE_DIR) + ","
				+ EventUtils.generateJASONData("eventValue", tmpFileDir) + "}");
		build.append("]}");

		return build.toString();
	}

	@Override
	public Map<String, Object> getParams() {
		Map<String, Object> ret = super.getParams();
		ret.put("Tmp file dir", tmpFileDir);
		ret.put("Tmp file name", tmpFileName);
		return ret;
	}

}
