/*
 * Describes a user add, edit, password change or delete as an event whose fields feed a database
 * log row. The constructor derives a sentence and an action label from the event type.
 * getDblogPoperties merges these into the superclass's log map, and for adds and edits it also
 * merges a length-capped copy of the changed values. createPassiveEvent builds a second event with
 * the two ids in swapped order, phrased from the affected user's point of view.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.DbLogEventParam;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

import java.util.Map;

public class ModifyUserEvent extends ModifyEntityEvent {

	private static final long	serialVersionUID			= 1L;

	/**
	 * Maximum length of the logged changed-values text, ellipsis included.
	 */
	private static int		FIELD_LENGTH_CHANGEDVALUE	= 2048;

	//Additional information fields required for [DBLOG]
	private String			information;
	private String			action;
	private String			changedValues;

	/**
	 * Leaves information, action and changedValues null.
	 */
	public ModifyUserEvent() {
	}

	public ModifyUserEvent(final EventType eventType, final String creatorUserId, final String createdUserId, final String changedValues) {
		super(eventType, creatorUserId, createdUserId);

		switch (getType()) {
			case ADD_USER:
				information = userId + " added user " + getModifiedEntityId();
				action = "add user";
				break;
			case EDIT_USER:
				information = userId + " edited user " + getModifiedEntityId();
				action = "edit user";
				break;
			case CHANGE_USER_PW:
				information = userId + " changed the password of " + getModifiedEntityId();
				action = "change user pw";
				break;
			case DELETE_USER:
				information = userId + " deleted user " + getModifiedEntityId();
				action = "delete user";
				break;
			// Unlisted types are still accepted and logged with the action "unknown".
			default:
				information = "unhandled USER event type: " + getType().toString();
				action = "unknown";
				break;
		}
		this.changedValues = changedValues;
	}


	@Override
	public Map<String, String> getDblogPoperties() {
		final Map<String, String> logFields = super.getDblogPoperties();

		//Additional information fields required for [DBLOG]
		switch (getType()) {
			// Only adds and edits log changed values, so password changes and deletes leave
			// CHANGED_VALUE to the superclass map. For a 2100-character string, 2045 characters
			// plus "..." are stored, 2048 in all. changedValues must be non-null for these two
			// types, since length() is called on it.
			case ADD_USER:
			case EDIT_USER:
				if (this.changedValues.length() > FIELD_LENGTH_CHANGEDVALUE) {
					logFields.put(DbLogEventParam.CHANGED_VALUE.getColId(), this.changedValues.substring(0, FIELD_LENGTH_CHANGEDVALUE - 3) + "...");
				} else {
					logFields.put(DbLogEventParam.CHANGED_VALUE.getColId(), this.changedValues);
				}
				break;
			default:
				break;
		}

		//Additional information fields required for [DBLOG]
		logFields.put(DbLogEventParam.INFORMATION.getColId(), this.information);
		logFields.put(DbLogEventParam.ACTION.getColId(), this.action);

		// A TYPE set by the superclass is kept; INFO is only the fallback.
		if (!logFields.containsKey(DbLogEventParam.TYPE.getColId())) {
			logFields.put(DbLogEventParam.TYPE.getColId(), "INFO");
		}

		return logFields;
	}

	public ModifyUserEvent createPassiveEvent() {

		// The new event receives modifiedEntityId as its first id and userId as its second, the
		// reverse of this event's order. Its constructor wording is overwritten by the switch that
		// follows.
		final ModifyUserEvent passiveEvent = new ModifyUserEvent(type, modifiedEntityId, userId, changedValues);

		switch (getType()) {
			case ADD_USER:
				passiveEvent.information = getModifiedEntityId() + " user was added by " + getUserId();
				passiveEvent.action = "add user";
				break;
			case EDIT_USER:
				passiveEvent.information = getModifiedEntityId() + " user was edited by " + getUserId();
				passiveEvent.action = "edit user";
				break;
			case CHANGE_USER_PW:
				// Password changes get their own passive phrasing rather than the "<id> user was
				// ..." pattern used by the other types.
				passiveEvent.information = "The password of user " + getModifiedEntityId() + " was changed by " + getUserId();
				passiveEvent.action = "change user pw";
				break;
			case DELETE_USER:
				passiveEvent.information = getModifiedEntityId() + " user was deleted by " + getUserId();
				passiveEvent.action = "delete user";
				break;
			default:
				passiveEvent.information = "unhandled USER event type: " + getType().toString();
				passiveEvent.action = "unknown";
				break;
		}

		return passiveEvent;
	}


	public String getAction() {
		return action;
	}

	public String getInformation() {
		return information;
	}

	public String getChangedValues() {
		return changedValues;
	}



}
