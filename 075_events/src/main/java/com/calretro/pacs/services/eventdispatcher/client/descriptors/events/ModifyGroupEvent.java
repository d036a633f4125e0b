/*
 * Describes a group add, edit or delete as an event whose fields feed a database log row. The
 * constructor picks a sentence and an action label from the event type. getDblogPoperties adds
 * those to the map built by the superclass, and for edits it also adds a capped copy of the
 * changed values. createPassiveEvent builds a second event with the two ids passed in the opposite
 * order, worded from the modified group's side.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.DbLogEventParam;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

import java.util.Map;

public class ModifyGroupEvent extends ModifyEntityEvent {

	private static final long	serialVersionUID			= 1L;


	/**
	 * Cap on the logged changed-values text; longer text is cut so the stored value is exactly
	 * this long and ends in an ellipsis.
	 */
	private static int		FIELD_LENGTH_CHANGEDVALUE	= 2048;

	//Additional information fields required for [DBLOG]
	private String			information;
	private String			action;
	private String			changedValues;

	/**
	 * Leaves information, action and changedValues null.
	 */
	public ModifyGroupEvent() {
	}

	public ModifyGroupEvent(final EventType eventType, final String creatorUserId, final String createdUserId, final String changedValues) {
		super(eventType, creatorUserId, createdUserId);

		switch (getType()) {
			case ADD_GROUP:
				information = userId + " added group " + getModifiedEntityId();
				action = "add group";
				break;
			case EDIT_GROUP:
				information = userId + " edited group " + getModifiedEntityId();
				action = "edit group";
				break;
			case DELETE_GROUP:
				information = userId + " deleted group " + getModifiedEntityId();
				action = "delete group";
				break;
			// Any type other than the three group types still yields an event, with the action
			// "unknown".
			default:
				information = "unhandled GROUP event type: " + getType().toString();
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
			case EDIT_GROUP:
				// For 3000 characters, the first 2045 are kept and "..." is added, giving 2048; a
				// string of exactly 2048 passes whole. changedValues must be non-null for edits,
				// since length() is called on it.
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

		// TYPE keeps any superclass value and defaults to INFO only when the key is absent.
		if (!logFields.containsKey(DbLogEventParam.TYPE.getColId())) {
			logFields.put(DbLogEventParam.TYPE.getColId(), "INFO");
		}

		return logFields;
	}


	public ModifyGroupEvent createPassiveEvent() {

		// Passes modifiedEntityId and userId in the reverse of this event's order; the switch
		// below then replaces the wording the constructor chose.
		final ModifyGroupEvent passiveEvent = new ModifyGroupEvent(type, modifiedEntityId, userId, changedValues);

		switch (getType()) {
			case ADD_GROUP:
				passiveEvent.information = getModifiedEntityId() + " group was added by " + getUserId();
				passiveEvent.action = "add group";
				break;
			case EDIT_GROUP:
				passiveEvent.information = getModifiedEntityId() + " group was edited by " + getUserId();
				passiveEvent.action = "edit group";
				break;
			case DELETE_GROUP:
				passiveEvent.information = getModifiedEntityId() + " group was deleted by " + getUserId();
				passiveEvent.action = "delete group";
				break;
			default:
				passiveEvent.information = "unhandled GROUP event type: " + getType().toString();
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
