/*
 * Builds audit events for creating, editing and deleting callback hooks, each carrying the acting
 * user, session and a hook record. Each static factory picks the event type, sets a readable
 * information line and appends field changes to the list inherited from LogToFileEvent. The
 * constructor is protected, so code outside the package and subclasses obtains events through
 * these factories.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.modules.gwt.descriptors.settings.callbackhook.CallbackHookRecord;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

/**
 * @class CallbackHookEvent
 *
 *        This <b>CallbackHookEvent</b> will be send for:
 *        <ul>
 *        <li>CREATE_CALLBACK
 *        <li>EDIT_CALLBACK
 *        <li>DELETE_CALLBACK
 *        </ul>
 */
public class CallbackHookEvent extends LogToFileEvent
{
	private static final long serialVersionUID = 1L;

	/**
	 * For an edit event this holds the new record, so getName reports the name after the edit.
	 */
	protected CallbackHookRecord record;

	/**
	 * Creates the event from the passed parameters.
	 */
	protected CallbackHookEvent(String ident, EventType type, String userId, String sessionId, CallbackHookRecord record)
	{
		super(ident, type, userId, sessionId);
		this.record = record;
	}

	public static CallbackHookEvent create(String ident, String userId, String sessionId, CallbackHookRecord record)
	{
		CallbackHookEvent event = new CallbackHookEvent(ident, EventType.CREATE_CALLBACK, userId, sessionId, record);
		event.setInformation(userId + " created " + record.getName() + " callback hook");
		// A created hook has no prior values, so every changed value uses "" as its old side.
		event.appendChangedValue(ChangedValueKey.CALLBACKHOOK_NAME, "", record.getName());
		event.appendChangedValue(ChangedValueKey.CALLBACKHOOK_ENABLED, "", Boolean.valueOf(record.isEnabled()));
		event.appendChangedValue(ChangedValueKey.CALLBACKHOOK_URL, "", record.getUrl());
		event.appendChangedValue(ChangedValueKey.CALLBACKHOOK_FORMAT, "", record.getMessageFormat());
		return event;
	}

	public static CallbackHookEvent edit(String ident, String userId, String sessionId, CallbackHookRecord oldRecord, CallbackHookRecord newRecord)
	{
		CallbackHookEvent event = new CallbackHookEvent(ident, EventType.EDIT_CALLBACK, userId, sessionId, newRecord);
		event.setInformation(userId + " edited " + newRecord.getName() + " callback hook");
		// Only fields that differ are appended, and the name is never compared, so an edit that
		// only renames adds no changed value.
		if (oldRecord.isEnabled() != newRecord.isEnabled()) {
			event.appendChangedValue(ChangedValueKey.CALLBACKHOOK_ENABLED, Boolean.valueOf(oldRecord.isEnabled()), Boolean.valueOf(newRecord.isEnabled()));
		}
		// equals is called on the new URL, so a null new URL throws NullPointerException, while a
		// null old URL with new "x" gives "x".equals(null) false and is appended as a change.
		if (!newRecord.getUrl().equals(oldRecord.getUrl())) {
			event.appendChangedValue(ChangedValueKey.CALLBACKHOOK_URL, oldRecord.getUrl(), newRecord.getUrl());
		}
		if (!newRecord.getMessageFormat().equals(oldRecord.getMessageFormat())) {
			event.appendChangedValue(ChangedValueKey.CALLBACKHOOK_FORMAT, oldRecord.getMessageFormat(), newRecord.getMessageFormat());
		}
		return event;
	}

	public static CallbackHookEvent delete(String ident, String userId, String sessionId, CallbackHookRecord record)
	{
		// Deletion appends no changed values; only the type and information line describe it.
		CallbackHookEvent event = new CallbackHookEvent(ident, EventType.DELETE_CALLBACK, userId, sessionId, record);
		event.setInformation(userId + " deleted " + record.getName() + " callback hook");
		return event;
	}

	public String getName()
	{
		return record.getName();
	}
}
