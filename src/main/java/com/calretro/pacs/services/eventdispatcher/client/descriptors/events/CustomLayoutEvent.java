/*
 * Builds audit events for changes to, and deletions of, custom layout XML files. Each factory sets
 * the event type and writes a text that names the executor and the file name in double quotes.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

public class CustomLayoutEvent extends LogToFileEvent{

	private static final long serialVersionUID = 1L;
	public CustomLayoutEvent(){}
	protected CustomLayoutEvent(String ident, EventType type, String userNameOrNull, String sessionId, String filename){
		super(ident, type, userNameOrNull,sessionId);
	}

	/**
	 * For example, executor "admin" and file "a.xml" give: admin changed the layout xml file
	 * "a.xml".
	 */
	public static CustomLayoutEvent createChangeEvent(String ident, String executor, String sessionId, String filename){
		CustomLayoutEvent ret = new CustomLayoutEvent(ident, EventType.CHANGE_CUSTOMLAYOUT, executor, sessionId,filename);
		ret.setInformation(executor+" changed the layout xml file \""+filename+"\"");
		return ret;
	}
	
	/**
	 * Same text shape as the change factory, with "deleted" and the DELETE_CUSTOMLAYOUT type.
	 */
	public static CustomLayoutEvent createDeleteEvent(String ident, String executor, String sessionId, String filename){
		CustomLayoutEvent ret = new CustomLayoutEvent(ident, EventType.DELETE_CUSTOMLAYOUT, executor, sessionId,filename);
		ret.setInformation(executor+" deleted the layout xml file \""+filename+"\"");
		return ret;
	}

}
