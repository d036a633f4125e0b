/*
 * Describes a finished file upload as a log-to-file event of type FILE_UPLOAD, carrying a
 * temporary directory and file name, a target hub and a files-only flag. createUploadEvent builds
 * the event and fills its information text. convertForJSON and getParams then expose the fields in
 * two different shapes.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventUtils;

import java.util.Map;

public class FileUploadEvent extends LogToFileEvent{
	private static final long serialVersionUID = 1L;
	
	protected String tmpFileDir;
	protected String tmpFileName;
	protected String targetHub;
	/**
	 * Sent only in the JSON form; getParams leaves it out.
	 */
	protected boolean m_isFilesOnly;
	
	/**
	 * Property names used in the JSON array entries. The getParams map uses its own labels,
	 * written out separately.
	 */
	public static final String TMP_FILE_NAME = "TMP_FILE_NAME";
	public static final String TMP_FILE_DIR = "TMP_FILE_DIR";
	public static final String TARGET_HUB = "TARGET_HUB";
	public static final String FILES_ONLY = "FILES_ONLY";
	/**
	 * @param ident	
	 * @param userId
	 * @param tmpFileDir
	 * @param tmpFileName
	 * @param targetHub
	 * @param isFilesOnly
	 */
	protected FileUploadEvent(String ident, String userId, String tmpFileDir, String tmpFileName,String targetHub, boolean isFilesOnly) {
		// The three-argument parent constructor takes priority and level from FILE_UPLOAD and
		// replaces a null userId with "system".
		super(ident, EventType.FILE_UPLOAD, userId);
		this.tmpFileDir = tmpFileDir;
		this.tmpFileName = tmpFileName;
		this.targetHub = targetHub;
		this.m_isFilesOnly = isFilesOnly;
	}
	
	public static FileUploadEvent createUploadEvent(String ident, String userId, String tmpFileDir, String tmpFileName,String targetHub, boolean isFilesOnly){
		FileUploadEvent event = new FileUploadEvent(ident, userId, tmpFileDir, tmpFileName,targetHub,isFilesOnly);
		// With name "a.dcm" and directory "/tmp/in", the text is "a.dcm uploaded to /tmp/in". A
		// null name or directory appears as "null", because string concatenation never yields
		// null, so the "EMPTY" fallback in setInformation is never reached here.
		event.setInformation(tmpFileName + " uploaded to " + tmpFileDir);
		return event;
	}
	

	public String getTmpFileDir() {
    	return tmpFileDir;
    }


	public String getTmpFileName() {
    	return tmpFileName;
    }

	/* (non-Javadoc)
	 * @see com.calretro.pacs.services.eventdispatcher.client.descriptors.Event#convertForJSON()
	 */
	@Override
	public String convertForJSON() {

		final StringBuilder build = new StringBuilder();
		
		// Result shape: an object with eventType and an eventDataProperty array of four
		// property/value objects, in the fixed order name, dir, hub, files-only.
		build.append("{"+EventUtils.generateJASONData("eventType",this.type.toString())+","+
				EventUtils.generateJASONKey("eventDataProperty")+"[");
		build.append("{" +  EventUtils.generateJASONData("eventProperty", TMP_FILE_NAME) + "," +
				EventUtils.generateJASONData("eventValue", this.tmpFileName) + "}");
		build.append(",{" + EventUtils.generateJASONData("eventProperty", TMP_FILE_DIR) + "," +
				EventUtils.generateJASONData("eventValue", this.tmpFileDir) + "}");
		build.append(",{" + EventUtils.generateJASONData("eventProperty", TARGET_HUB) + ","  + 
				EventUtils.generateJASONData("eventValue", this.targetHub) + "}");
		build.append(",{" + EventUtils.generateJASONData("eventProperty", FILES_ONLY) + ","  + 
				EventUtils.generateJASONData("eventValue", this.m_isFilesOnly) + "}");
		
		// Closes both the array and the outer object opened above.
		build.append("]}");
		
		return build.toString();
	}
	
	/* (non-Javadoc)
	 * @see com.calretro.pacs.services.eventdispatcher.client.descriptors.Event#getParams()
	 */
	@Override
	public Map<String, String> getParams() {
		// Starts from the parent map, which already holds priority, level, action, user id,
		// information and any changed values.
		Map<String, String> ret = super.getParams();
		
		ret.put("Tmp file dir", tmpFileDir);
		ret.put("Tmp file name", tmpFileName);
		ret.put("Target HUB", targetHub);
		
		return ret;
	}

}
