/*
 * Creates events recording that one user account was added, edited, had its password changed or
 * was deleted by another user. Each event carries the acting userId, the session, and the affected
 * account id as modifiedEntityId. Four static factories pair an EventType with an actor-first
 * sentence. createPassiveEvent turns such an event into a second one worded from the affected
 * account's side and copies the changed values across.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserAccountTypeEnum;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

import java.io.Serializable;

/**
 * Event for when a user is added, edited, deleted or has the password changed.
 *
 *
 */
public class ModifyUserEvent extends ModifyEntityEvent implements Serializable {

    private static final long serialVersionUID = 1L;
    
    
    public ModifyUserEvent() {
	    super();
	    //NOP - Used for serialization (DTO)
	}

    protected ModifyUserEvent(String ident, EventType type, String userId, String sessionId, String modifiedEntityId) {
        super(ident, type, userId, sessionId, modifiedEntityId);
    }



    public static ModifyUserEvent createAddUserEvent(String ident, String userId, String sessionId, String modifiedUserId, UserAccountTypeEnum accountType) {
    	ModifyUserEvent event = new ModifyUserEvent(ident, EventType.ADD_USER, userId, sessionId, modifiedUserId);
    	// Calling equals on the enum constant accepts a null accountType, which falls to the plain
    	// message; only the webservice type gets the device wording, "u1 added webservice device
    	// user u2" against "u1 added user u2".
    	if (UserAccountTypeEnum.webservice.equals(accountType)) {
    		event.setInformation(userId + " added webservice device user " + modifiedUserId);
    	} else {
    		event.setInformation(userId + " added user " + modifiedUserId);
    	}
    	return event;
    }
    
    public static ModifyUserEvent createEditUserEvent(String ident, String userId, String sessionId, String modifiedUserId) {
    	ModifyUserEvent event = new ModifyUserEvent(ident, EventType.EDIT_USER, userId, sessionId, modifiedUserId);
        event.setInformation(userId + " edited user " + modifiedUserId);
    	return event;
    }
    
    public static ModifyUserEvent createChangePWEvent(String ident, String userId, String sessionId, String modifiedUserId) {
    	ModifyUserEvent event = new ModifyUserEvent(ident, EventType.CHANGE_USER_PW, userId, sessionId, modifiedUserId);
        event.setInformation(userId + " changed the password of " + modifiedUserId);
    	return event;
    }
 
    public static ModifyUserEvent createDeleteUserEvent(String ident, String userId, String sessionId, String modifiedUserId) {
    	ModifyUserEvent event = new ModifyUserEvent(ident, EventType.DELETE_USER, userId, sessionId, modifiedUserId);
        event.setInformation(userId + " deleted user " + modifiedUserId);
    	return event;
    }
    
    /**
     * Create the passive counterpart of this event and set its information.
     * 
     */
    @Override
    public ModifyUserEvent createPassiveEvent() {
        
        // Arguments go positionally into (ident, type, userId, sessionId, modifiedEntityId), so
        // the new event's userId is this event's modified account, its sessionId holds this
        // event's userId, and its modifiedEntityId holds this event's sessionId.
        ModifyUserEvent passiveEvent = new ModifyUserEvent(this.ident, this.type, this.modifiedEntityId, this.userId, this.sessionId);
        passiveEvent.setChangedValues(this.getChangedValues());
        
        // The sentences read this event's getters, not the passive one's, so they still name the
        // affected account and the actor; EDIT_USER with actor u1 and modified account u2 gives
        // "u2 user was edited by u1".
        switch (this.getType()) {
            
            case ADD_USER:
                passiveEvent.information = this.getModifiedEntityId() + " user was added by " + this.getUserId();
                break;
            case EDIT_USER:
                passiveEvent.information = this.getModifiedEntityId() + " user was edited by " + this.getUserId();
                break;
            case CHANGE_USER_PW:
                passiveEvent.information = "The password of user " + this.getModifiedEntityId() + " was changed by " + this.getUserId();
                break;
            case DELETE_USER:
                passiveEvent.information = this.getModifiedEntityId() + " user was deleted by " + this.getUserId();
                break;
                
            // Reached by any type other than the four user types; action is set to "unknown" only
            // in this branch, and the type name goes into the text.
            default:
                passiveEvent.action = "unknown";
                passiveEvent.information = "unhandled USER event type: " + this.getType().toString();
                break;
        }
        
        return passiveEvent;
    }
}
