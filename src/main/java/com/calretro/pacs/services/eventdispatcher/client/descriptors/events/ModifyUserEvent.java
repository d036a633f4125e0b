/*
 * Builds audit events for changes to user accounts. Each static factory fixes one EventType, takes
 * the acting user, the session and the target user, and stores a sentence written from the actor's
 * side as the event information. createPassiveEvent later derives a second event with the same
 * ident and type, whose information is rewritten from the target's side, and leaves the original
 * event as it is.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserAccountTypeEnum;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

import java.io.Serializable;

/**
 * Event describing the addition, editing or deletion of a user, as well as
 * password and preference changes of a user.
 * 
 * for active event creation:
 * 
 *  ModifyUserEvent.createAddUserEvent("newUser", "root", "session-uuid", "createdUser", accountType);
 * 
 * 
 * for a passive event creation: 
 * 
 *  activeEvent.createPassiveEvent()
 *
 */
public class ModifyUserEvent extends ModifyEntityEvent implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public ModifyUserEvent() {
	}

	/**
	 * Protected, so instances come from the factories below or from createPassiveEvent; the
	 * arguments pass straight to ModifyEntityEvent in this order.
	 */
	protected ModifyUserEvent(String ident, EventType type, String userId, String sessionId, String modifiedEntityId) {
		super(ident, type, userId, sessionId, modifiedEntityId);
	}
	
	// FACTORY FUNCTIONS TO CREATE THE DIFFERENT TYPES OF STATIC ENTRIES
	
	public static ModifyUserEvent createAddUserEvent(String ident, String userId, String sessionId, String createdUserId, UserAccountTypeEnum accountType) {
		ModifyUserEvent event = new ModifyUserEvent(ident, EventType.ADD_USER, userId, sessionId, createdUserId);
		// Calling equals on the constant means a null accountType does not throw; null, or any
		// other account type, takes the plain "added user" text.
		if (UserAccountTypeEnum.webservice.equals(accountType)){
			event.setInformation(userId + " added webservice device user " + createdUserId);
		}else{
			event.setInformation(userId + " added user " + createdUserId);
		}
		return event;
	}
	
	/**
	 * The createdUserId argument, here and in the factories below, is the affected user and is
	 * stored as the modified entity id.
	 */
	public static ModifyUserEvent createEditUserEvent(String ident, String userId, String sessionId, String createdUserId) {
		ModifyUserEvent event = new ModifyUserEvent(ident, EventType.EDIT_USER, userId, sessionId, createdUserId);
		event.setInformation(userId + " edited user " + createdUserId);
		return event;
	}
	
	public static ModifyUserEvent createChangePWEvent(String ident, String userId, String sessionId, String createdUserId) {
		ModifyUserEvent event = new ModifyUserEvent(ident, EventType.CHANGE_USER_PW, userId, sessionId, createdUserId);
		event.setInformation(userId + " changed the password of " + createdUserId);
		return event;
	}
	
	public static ModifyUserEvent createDeleteUserEvent(String ident, String userId, String sessionId, String createdUserId) {
		ModifyUserEvent event = new ModifyUserEvent(ident, EventType.DELETE_USER, userId, sessionId, createdUserId);
		event.setInformation(userId + " deleted user " + createdUserId);
		return event;
	}
	
	public static ModifyUserEvent createEditUserPrefsEvent(String ident, String executorUserId, String sessionId, String targetUserId) {
		ModifyUserEvent event = new ModifyUserEvent(ident, EventType.EDIT_USER_PREFS, executorUserId, sessionId, targetUserId);
		event.setInformation(executorUserId + " edited preferences of user " + targetUserId);
		return event;
	}


	// converting/conversion methods 
	
	/**
	 * Creates a passive counterpart of this event; this event itself stays unchanged.
	 * 
	 * @return new ModifyUserEvent which is Passive
	 */
	public ModifyUserEvent createPassiveEvent() {
		ModifyUserEvent passiveEvent = new ModifyUserEvent(ident, type, modifiedEntityId, userId, sessionId);
		// The changed values of this event are handed to the passive one, so both report the same
		// modifications.
		passiveEvent.setChangedValues(getChangedValues());
		// The information is rebuilt around the target: an ADD_USER event by root for createdUser
		// yields "createdUser user was added by root".
		switch (getType()) {
			case ADD_USER:
				passiveEvent.information = getModifiedEntityId() + " user was added by " + getUserId();
				break;
			case EDIT_USER:
				passiveEvent.information = getModifiedEntityId() + " user was edited by " + getUserId();
				break;
			case CHANGE_USER_PW:
				passiveEvent.information = "The password of user " + getModifiedEntityId() + " was changed by " + getUserId();
				break;
			case DELETE_USER:
				passiveEvent.information = getModifiedEntityId() + " user was deleted by " + getUserId();
				break;
			// Any type without a case here gives the passive event the action "unknown" and
			// information naming the unhandled type, instead of failing.
			default:
				passiveEvent.action = "unknown";
				passiveEvent.information = "unhandled USER event type: " + getType().toString();
				break;
		}
		return passiveEvent;
	}
	
}
