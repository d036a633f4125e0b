package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

/**
 * Event describing the addition, editing or deletion of a group, as well as
 * changes to a group's preferences.
 * 
 * for active event creation:
 * 
 *  ModifyGroupEvent.createAddGroupEvent("newGroup", "root", "session-uuid", "1.2.3");
 * 
 * 
 * for a passive event creation: 
 * 
 *  activeEvent.createPassiveEvent()
 *
 */
public class ModifyGroupEvent extends ModifyEntityEvent {

	/**
	 * Bump this if the serialized form changes, or stored or queued events will fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * No-arg constructor for serialization frameworks; fields stay unset until filled in.
	 */
	public ModifyGroupEvent() {
	}

	protected ModifyGroupEvent(String ident, EventType type, String userId, String sessionId, String modifiedEntityId) {
		super(ident, type, userId, sessionId, modifiedEntityId);
	}
	
	// FACTORY FUNCTIONS TO CREATE THE DIFFERENT TYPES OF STATIC ENTRYS
	
	public static ModifyGroupEvent createAddGroupEvent(String ident, String userId,
			String sessionId, String groupId) {
		// The group id becomes the modified entity id, so passive events can name the affected
		// group.
		ModifyGroupEvent event = new ModifyGroupEvent(ident, EventType.ADD_GROUP, userId, sessionId, groupId);
		// The information text names the acting user first. For example, "root" and "g1" give
		// "root added group g1".
		event.setInformation(userId + " added group " + groupId);
		return event;
	}
	
	public static ModifyGroupEvent createEditGroupEvent(String ident, String userId,
			String sessionId, String groupId) {
		ModifyGroupEvent event = new ModifyGroupEvent(ident, EventType.EDIT_GROUP, userId, sessionId, groupId);
		event.setInformation(userId + " edited group " + groupId);
		return event;
	}
	
	public static ModifyGroupEvent createDeleteGroupEvent(String ident, String userId,
			String sessionId, String groupId) {
		ModifyGroupEvent event = new ModifyGroupEvent(ident, EventType.DELETE_GROUP, userId, sessionId, groupId);
		event.setInformation(userId + " deleted group " + groupId);
		return event;
	}
	
	public static ModifyGroupEvent createEditGroupPrefsEvent(String ident, String executorUserId,
			String sessionId, String targetGroupId) {
		ModifyGroupEvent event = new ModifyGroupEvent(ident, EventType.EDIT_GROUP_PREFS, executorUserId, sessionId, targetGroupId);
		event.setInformation(executorUserId + " edited preferences of group " + targetGroupId);
		return event;
	}

	
	// converting/conversion methods 
	
	/**
	 * Creates a passive counterpart of this event; this event itself stays unchanged.
	 * 
	 * @return new ModifyGroupEvent which is Passive
	 */
	public ModifyGroupEvent createPassiveEvent() {
		// The arguments are given in a different order from the factory calls, so the passive
		// event's user, session and entity fields do not match this event's.
		ModifyGroupEvent passiveEvent = new ModifyGroupEvent(ident, type, modifiedEntityId, userId, sessionId);
		// The passive event shares the same changedValues reference; it is not a copy.
		passiveEvent.setChangedValues(changedValues);
		switch (getType()) {
			case ADD_GROUP:
				// The text is built from this event's getters, not the passive event's fields, so
				// it names the group and the original actor.
				passiveEvent.information = getModifiedEntityId() + " group was added by " + getUserId();
				break;
			case EDIT_GROUP:
				passiveEvent.information = getModifiedEntityId() + " group was edited by " + getUserId();
				break;
			case DELETE_GROUP:
				passiveEvent.information = getModifiedEntityId() + " group was deleted by " + getUserId();
				break;
			// EDIT_GROUP_PREFS lands here, so a passive preference event gets action "unknown" and
			// an "unhandled" text.
			default:
				passiveEvent.action = "unknown";
				passiveEvent.information = "unhandled GROUP event type: " + getType().toString();
				break;
		}
		return passiveEvent;
	}

}
