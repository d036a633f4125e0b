/*
 * Builds audit events for adding, editing and deleting users, changing their passwords and editing
 * their preferences. Each factory stores the acting user, the session and the affected user, and
 * writes a sentence from the actor's side. createPassiveEvent then derives a second event from an
 * event built by one of these factories. The derived event has the same identifier, type and
 * changed values, but its sentence is phrased from the affected user's side. A caller therefore
 * builds the active event first and then, if wanted, its passive twin.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserAccountTypeEnum;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

import java.io.Serializable;

public class ModifyUserEvent extends ModifyEntityEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    public ModifyUserEvent() {

    }

    protected ModifyUserEvent(String ident, EventType type, String userId, String sessionId, String modifiedUserId) {
        super(ident, type, userId, sessionId, modifiedUserId);
    }

    

    public static ModifyUserEvent createAddUserEvent(String ident, String userId,  String sessionId, String modifiedUserId, UserAccountTypeEnum userType) {
        ModifyUserEvent event = new ModifyUserEvent(ident, EventType.ADD_USER, userId,  sessionId, modifiedUserId);
        // Only the webservice account type gets the longer wording. Any other type, including
        // null, falls through to the plain "added user" text because equals is called on the enum
        // constant.
        if(UserAccountTypeEnum.webservice.equals(userType)) {
            event.setInformation(userId+" added webservice device user "+modifiedUserId);
        } else {
            event.setInformation(userId+" added user "+modifiedUserId);
        }
        
        return event;
    }

    public static ModifyUserEvent createEditUserEvent(String ident, String userId, String sessionId, String modifiedUserId) {
        ModifyUserEvent event = new ModifyUserEvent(ident, EventType.EDIT_USER, userId, sessionId, modifiedUserId);
        event.setInformation(userId+" edited user "+modifiedUserId);
        return event;
    }

    public static ModifyUserEvent createChangePWEvent(String ident, String userId,  String sessionId, String modifiedUserId) {
        ModifyUserEvent event = new ModifyUserEvent(ident, EventType.CHANGE_USER_PW,  userId, sessionId, modifiedUserId);
        event.setInformation(userId+" changed the password of "+modifiedUserId);
        return event;
    }
    
    
    
    public static ModifyUserEvent createDeleteUserEvent(String ident, String userId, String sessionId, String modifiedUserId) {
        ModifyUserEvent event = new ModifyUserEvent(ident, EventType.DELETE_USER,  userId, sessionId,modifiedUserId);
        event.setInformation(userId+" deleted user "+modifiedUserId);
        return event;
    }

    public static ModifyUserEvent createEditUserPrefsEvent(String ident, String userId, String sessionId, String modifiedUserId) {
        ModifyUserEvent event = new ModifyUserEvent(ident, EventType.EDIT_USER_PREFS, userId , sessionId, modifiedUserId);
        event.setInformation(userId+" edited preferences of user "+modifiedUserId);
        return event;
    }

    public ModifyUserEvent createPassiveEvent(){
        // The constructor receives the modified entity id as its userId argument, the acting user
        // id as sessionId and the session id as modifiedUserId. The text below is built from this
        // event's own getters, not the copy's.
        ModifyUserEvent passiveEvent = new ModifyUserEvent(this.ident, this.type, this.modifiedEntityId, this.userId, this.sessionId);
        // The passive event reports whatever changed values this event's getter returns, so both
        // describe the same field changes.
        passiveEvent.setChangedValues(this.getChangedValues());

        // Example: an EDIT_USER event by admin on bob yields "bob user was edited by admin"; each
        // handled type has its own passive sentence.
        switch(this.getType()){
            case ADD_USER:{
                passiveEvent.information = this.getModifiedEntityId()+" user was added by "+this.getUserId();
                break;
            }
            case EDIT_USER:{
                passiveEvent.information = this.getModifiedEntityId()+" user was edited by "+this.getUserId();
                break;
            }
            case EDIT_USER_PREFS:{
                passiveEvent.information = this.getModifiedEntityId()+" user preferences were edited by "+this.getUserId();
                break;
            }
            case CHANGE_USER_PW:{
                passiveEvent.information = "The password of user "+this.getModifiedEntityId()+" was changed by "+this.getUserId();
                break;
            }
            case DELETE_USER:{
                passiveEvent.information = this.getModifiedEntityId()+" user was deleted by "+this.getUserId();
                break;
            }
            // Types without a case still produce an event rather than failing; it is marked with
            // action "unknown", and its text names the type.
            default:{
                passiveEvent.action = "unknown";
                passiveEvent.information = "unhandled USER event type: "+this.getType().toString();
            }
        }

        return passiveEvent;
    }
}
