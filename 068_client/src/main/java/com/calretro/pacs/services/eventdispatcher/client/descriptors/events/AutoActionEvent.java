/*
 * Builds audit events for changes to automatic actions. Each static factory picks an event type
 * and writes a one-line information text that names the executor, the action, its list and the
 * list's owner. Every factory passes the executor as the user name of the base event, so the
 * acting user is recorded with the same value as the text.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

public class AutoActionEvent extends LogToFileEvent{

	private static final long serialVersionUID = 1L;
	/**
	 * The no-argument constructor sets no type, user or information text; the factories below use
	 * the protected constructor instead.
	 */
	public AutoActionEvent(){}
	protected AutoActionEvent(String ident, EventType type, String userNameOrNull, String sessionId){
		super(ident, type, userNameOrNull,sessionId);
	}

	/**
	 * Writes Enabled=true whatever the caller's state. Only the ApplyToCurrent flag comes from the
	 * arguments.
	 */
	public static AutoActionEvent createEnableEvent(String ident, String executor, String sessionId, String ownerUsername, String listName, String actionName, boolean isApplyToCurrentEnabled){
		AutoActionEvent ret = new AutoActionEvent(ident, EventType.ENABLE_ACTION, executor, sessionId);
		ret.setInformation(executor+" changed action "+actionName+" of list "+listName+" of owner "+ownerUsername+". Enabled=true ApplyToCurrent="+isApplyToCurrentEnabled);
		return ret;
	}

	/**
	 * Mirrors the enable factory but writes Enabled=false and uses the DISABLE_ACTION type.
	 */
	public static AutoActionEvent createDisableEvent(String ident, String executor, String sessionId, String ownerUsername, String listName, String actionName, boolean isApplyToCurrentEnabled){
		AutoActionEvent ret = new AutoActionEvent(ident, EventType.DISABLE_ACTION, executor, sessionId);
		ret.setInformation(executor+" changed action "+actionName+" of list "+listName+" of owner "+ownerUsername+". Enabled=false ApplyToCurrent="+isApplyToCurrentEnabled);
		return ret;
	}

	/**
	 * Unlike the enable and disable factories, the Enabled value here comes from the caller.
	 */
	public static AutoActionEvent createEditEvent(String ident, String executor, String sessionId, String ownerUsername, String listName, String actionName, boolean isEnabled, boolean isApplyToCurrentEnabled){
		AutoActionEvent ret = new AutoActionEvent(ident, EventType.EDIT_ACTION, executor, sessionId);
		ret.setInformation(executor+" changed action "+actionName+" of list "+listName+" of owner "+ownerUsername+". Enabled="+isEnabled+" ApplyToCurrent="+isApplyToCurrentEnabled);
		return ret;
	}

	public static AutoActionEvent createDeleteEvent(String ident, String executor, String sessionId, String ownerUsername, String listName, String actionName){
		AutoActionEvent ret = new AutoActionEvent(ident, EventType.DELETE_ACTION, executor, sessionId);
		ret.setInformation(executor+" deleted action "+actionName+" of list "+listName+" of owner "+ownerUsername+".");
		return ret;
	}

	/**
	 * Uses the verb "updated" instead of "changed", and can add free text to the end.
	 */
	public static AutoActionEvent createUpdateEvent(String ident, String executor, String sessionId, String ownerUsername, String listName, String actionName, boolean isEnabled, boolean isApplyToCurrentEnabled, String additionalInfo){
		AutoActionEvent ret = new AutoActionEvent(ident, EventType.UPDATE_ACTION, executor, sessionId);
		String info = executor+" updated action "+actionName+" of list "+listName+" of owner "+ownerUsername+". Enabled="+isEnabled+" ApplyToCurrent="+isApplyToCurrentEnabled;
		// Appends only non-null, non-empty text after a comma and space. For example,
		// additionalInfo "timeout 5" gives "... ApplyToCurrent=false, timeout 5". With null or ""
		// the text ends at the ApplyToCurrent value.
		if(additionalInfo != null && additionalInfo.length() > 0)
			info += ", "+additionalInfo;
		ret.setInformation(info);
		return ret;
	}

}
