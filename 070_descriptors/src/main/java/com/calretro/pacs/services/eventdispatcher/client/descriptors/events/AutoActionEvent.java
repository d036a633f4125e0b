/*
 * Builds audit events for changes to an automatic action attached to a worklist, where each
 * factory picks an event type and composes a readable information line from the caller's
 * identifiers and flags. All four factories go through the protected constructor and then set the
 * text with setInformation, so the event is complete when returned. The public no-argument
 * constructor leaves the fields to be filled in later.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

public class AutoActionEvent extends LogToFileEvent {

	private static final long serialVersionUID = 1L;

	public AutoActionEvent() {
		super();
	}

	protected AutoActionEvent(String ident, EventType type, String executorUserId, String sessionId) {
		super(ident, type, executorUserId, sessionId);
	}

	public static AutoActionEvent createEnableEvent(String ident, String executorUserId, String sessionId,
			String listOwner, String listName, String actionName, boolean applyToCurrent, boolean deleteQueue) {
		AutoActionEvent event = new AutoActionEvent(ident, EventType.ENABLE_ACTION, executorUserId, sessionId);
		// Example: user u1, action A, list L, owner o, applyToCurrent true and deleteQueue false
		// give "u1 changed action A of list L of owner o. Enabled=true ApplyToCurrent=true
		// DeleteQueue=false".
		event.setInformation(executorUserId + " changed action " + actionName + " of list " + listName + " of owner " + listOwner+". Enabled=true ApplyToCurrent="+applyToCurrent+" DeleteQueue="+deleteQueue);
		return event;
	}

	public static AutoActionEvent createDisableEvent(String ident, String executorUserId, String sessionId,
			String listOwner, String listName, String actionName, boolean processQueue) {
		AutoActionEvent event = new AutoActionEvent(ident, EventType.DISABLE_ACTION, executorUserId, sessionId);
		event.setInformation(executorUserId + " changed action " + actionName + " of list " + listName + " of owner " + listOwner+". Enabled=false ProcessQueue="+processQueue);
		return event;
	}
	
	public static AutoActionEvent createEditEvent(String ident, String executorUserId, String sessionId,
			String listOwner, String listName, String actionName, boolean applyToCurrent, boolean deleteQueue) {
		AutoActionEvent event = new AutoActionEvent(ident, EventType.EDIT_ACTION, executorUserId, sessionId);
		// The text is word for word the same as for an enable event, so only the EDIT_ACTION type
		// tells the two apart.
		event.setInformation(executorUserId + " changed action " + actionName + " of list " + listName + " of owner " + listOwner+". Enabled=true ApplyToCurrent="+applyToCurrent+" DeleteQueue="+deleteQueue);
		return event;
	}

	public static AutoActionEvent createUpdateEvent(String ident, String executorUserId, String sessionId,
			String listName, String actionName, boolean applyToCurrent, boolean deleteQueue) {
		AutoActionEvent event = new AutoActionEvent(ident, EventType.UPDATE_ACTION, executorUserId, sessionId);
		// Unlike the other factories, the message names neither the executor nor an owner and
		// starts with a space; it describes a change made through a worklist update.
		String msg = " Action(" + actionName + ") is updated by worklist ("+listName+") update. ApplyToCurrent="+applyToCurrent+" DeleteQueue="+deleteQueue;
		event.setInformation(msg);
		return event;
	}

}
