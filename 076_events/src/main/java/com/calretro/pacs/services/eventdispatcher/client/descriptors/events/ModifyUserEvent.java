/*
 * Describes user-administration events (adding, editing, password change, deleting) as audit-log
 * rows. The constructor derives a readable sentence and an action label from the event type.
 * getDblogPoperties merges these into the column map built by the superclass and adds the changed
 * values only for edits. createPassiveEvent produces a second event with the acting and affected
 * user ids swapped, worded from the affected user's side.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.DbLogEventParam;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

import java.util.Map;

public class ModifyUserEvent extends ModifyEntityEvent {
    private static final long serialVersionUID = 1L;
    /**
     * Maximum length of the logged changed-values column; longer text is cut to exactly this
     * length, counting the "..." suffix.
     */
    private static int FIELD_LENGTH_CHANGEDVALUE = 2048;

    private String information, action, changedValues;

    public ModifyUserEvent() { }

    public ModifyUserEvent(EventType type, String creatorUserId, final String createdUserId, final String changedValues) {
        super(type, creatorUserId, createdUserId);
        // userId is the acting user inherited from the superclass; any type other than the four
        // user types still yields an event, labelled "unknown".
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

            default:
                information = "unhandled USER event type: " + getType().toString();
                action = "unknown";
                break;
        }
        // Stored unchanged for every type, although only EDIT_USER writes it to the log.
        this.changedValues = changedValues;
    }

    @Override
    public Map<String, String> getDblogPoperties() {
        Map<String, String> logFields = super.getDblogPoperties();
        switch (getType()) {
            case EDIT_USER:
                // changedValues must be non-null for EDIT_USER since length() is called on it; a
                // 3000-character value keeps 2045 characters plus "...", giving 2048.
                if (changedValues.length() > FIELD_LENGTH_CHANGEDVALUE)
                    logFields.put(DbLogEventParam.CHANGED_VALUE.getColId(), changedValues.substring(0, FIELD_LENGTH_CHANGEDVALUE - 3) + "...");
                else
                    logFields.put(DbLogEventParam.CHANGED_VALUE.getColId(), changedValues);
                break;
            default:
                break;
        }

        // These puts replace any values the superclass placed under the same columns.
        logFields.put(DbLogEventParam.INFORMATION.getColId(), information);
        logFields.put(DbLogEventParam.ACTION.getColId(), action);

        // A TYPE already set by the superclass is kept; only a missing one defaults to INFO.
        if (!logFields.containsKey(DbLogEventParam.TYPE.getColId()))
            logFields.put(DbLogEventParam.TYPE.getColId(), "INFO");

        return logFields;
    }

    // Builds the counterpart event seen from the modified user's side (user ids swapped)
    public ModifyUserEvent createPassiveEvent() {
        // The constructor already fills active-voice text for the swapped ids; the switch below
        // overwrites it with passive wording built from this event's ids.
        ModifyUserEvent passiveEvent = new ModifyUserEvent(type, modifiedEntityId, userId, changedValues);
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

    /**
     * Returns the full value; truncation happens only in the log map.
     */
    public String getChangedValues() {
        return changedValues;
    }
}
