/*
 * Records group add, edit and delete actions as entity-modification events whose modified entity
 * id is the group id. The three static factories set the EventType and a message that puts the
 * acting user first. createPassiveEvent then derives a second event from an existing one, copying
 * its changed values and rewording the message from the group's side.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

public class ModifyGroupEvent extends ModifyEntityEvent {
	private static final long serialVersionUID = 1L;

	public ModifyGroupEvent(){
	}

	protected ModifyGroupEvent (String ident, EventType type, String creatorUserId, String sessionId, String groupId){
		super(ident, type, creatorUserId, sessionId, groupId);
	}

	public static ModifyGroupEvent createAddGroupEvent(String ident, String userId, String sessionId, String groupId){
		ModifyGroupEvent event = new ModifyGroupEvent(ident, EventType.ADD_GROUP, userId, sessionId, groupId);
		event.setInformation(userId + " added group " + groupId);
		return event;
	}

	public static ModifyGroupEvent createEditGroupEvent(String ident, String userId, String sessionId, String groupId){
		ModifyGroupEvent event = new ModifyGroupEvent(ident, EventType.EDIT_GROUP, userId, sessionId, groupId);
		event.setInformation(userId + " edited group " + groupId);
		return event;
	}

	public static ModifyGroupEvent createDeleteGroupEvent(String ident, String userId, String sessionId, String groupId){
		ModifyGroupEvent event = new ModifyGroupEvent(ident, EventType.DELETE_GROUP, userId, sessionId, groupId);
		event.setInformation(userId + " deleted group " + groupId);
		return event;
	}

	/**
	 * Builds a companion event of the same type whose information puts the group first, e.g. "g1
	 * group was edited by ann". changedValues is copied across before the message is chosen.
	 */
	public ModifyGroupEvent createPassiveEvent(){
		ModifyGroupEvent passiveEvent = new ModifyGroupEvent(ident, type, modifiedEntityId, userId, sessionId);
		passiveEvent.setChangedValues(changedValues);

		switch (getType()){
			case ADD_GROUP:
				passiveEvent.information = getModifiedEntityId() + " group was added by " + getUserId();
				break;
			case EDIT_GROUP:
				passiveEvent.information = getModifiedEntityId() + " group was edited by " + getUserId();
				break;
			case DELETE_GROUP:
				passiveEvent.information = getModifiedEntityId() + " group was deleted by " + getUserId();
				break;
			// Any type outside the three group types gets action "unknown" and a message naming
			// the unhandled type, so the method still returns an event instead of failing.
			default:
				passiveEvent.action = "unknown";
				passiveEvent.information = "unhandled GROUP event type: " + getType().toString();
				break;
		}

		return passiveEvent;
	}

}
