/*
 * Builds the event lists the user manager emits when an administrator adds, edits, changes the
 * password of, or deletes a user, and when a group is added, edited or deleted. Every public
 * factory method creates one modify event and passes it to a listCoherentEvents overload, which
 * returns three events in fixed order: the event itself, its passive counterpart, and a file-log
 * event. For edits, old and new descriptors are compared field by field, and the group and right
 * differences computed by the supplied UserToolbox are rendered into one changed-values string
 * stored on the event. The log event later reads that string back from the event. Field labels are
 * resolved through LocalizedMessage on each edit.
 */
package com.calretro.pacs.services.usermanager.service;

import com.calretro.pacs.common.descriptors.usermanager.Access;
import com.calretro.pacs.common.descriptors.usermanager.AccessList;
import com.calretro.pacs.common.descriptors.usermanager.Group;
import com.calretro.pacs.common.descriptors.usermanager.Right;
import com.calretro.pacs.common.descriptors.usermanager.UserInfo;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LogPriorities;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyGroupEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyUserEvent;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.services.usermanager.service.internal.DiffResult;
import com.calretro.pacs.services.usermanager.service.internal.MapDiffResult;
import com.calretro.pacs.services.usermanager.service.internal.RightRegistrar;
import com.calretro.pacs.services.usermanager.service.internal.UserToolbox;

import mellevex.util.LocalizedMessage;
import mellevex.util.OperLogEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no fields and every member is static, so nothing is shared between calls and they may come
 * in any order.
 */
public class UserEventFactory {

    /***********
     * User events
     */

    public static List<Event> createAddUserEvents(String executorUserId, UserInfo userInfo) {
        // The event carries no changed values; the full UserInfo goes to the log builder so the
        // entry lists the new user's groups and forced rights, which means userInfo and its forced
        // rights must be non-null.
        ModifyUserEvent event = new ModifyUserEvent(EventType.ADD_USER, executorUserId, userInfo.getUserId(), null);
        return listCoherentEvents(event, userInfo);
    }

    public static List<Event> createEditUserEvents(UserToolbox userToolbox, String executorUserId, UserInfo oldUserInfo, UserInfo newUserInfo) {
        // Only the new descriptor is passed here; the removed and added group id sets come back
        // from the toolbox.
        DiffResult<String> groupChanges = userToolbox.getUserGroupChanges(newUserInfo);
        String groupChangesString = getGroupChanges(groupChanges.getRemoved(), groupChanges.getAdded());

        // getRightChanges reads this map for every added right and unboxes the value, so after the
        // toolbox call each added key must have a non-null entry here or a NullPointerException
        // follows.
        Map<String, Boolean> newUserRightsMap = new HashMap<String, Boolean>();
        MapDiffResult<String, Boolean> rightChanges = userToolbox.getUserRightChanges(newUserRightsMap, newUserInfo);
        // The old forced rights are needed to report what access a removed right had before it
        // dropped to DONTCARE.
        String rightChangesString = getRightChanges(oldUserInfo.getForcedRights(), newUserRightsMap, rightChanges.getRemoved(), rightChanges.getAdded(), rightChanges.getChanged());

        // Labels are rebuilt on every edit, so the text follows the locale LocalizedMessage
        // returns at this moment.
        String changedValues = getChangedValues(getEditUserLabels(), oldUserInfo, newUserInfo, groupChangesString, rightChangesString);

        // The EDIT_USER log branch reads only event.getChangedValues(), so no UserInfo is handed
        // on.
        ModifyUserEvent event = new ModifyUserEvent(EventType.EDIT_USER, executorUserId, oldUserInfo.getUserId(), changedValues);
        return listCoherentEvents(event, null);
    }

    public static List<Event> createChangeUserPasswordEvents(String executorUserId, String editedUserId) {
        // Password changes log only action and information; the default log branch never touches
        // the null UserInfo.
        ModifyUserEvent event = new ModifyUserEvent(EventType.CHANGE_USER_PW, executorUserId, editedUserId, null);
        return listCoherentEvents(event, null);
    }

    public static List<Event> createDeleteUserEvents(String executorUserId, String editedUserId) {
        ModifyUserEvent event = new ModifyUserEvent(EventType.DELETE_USER, executorUserId, editedUserId, null);
        return listCoherentEvents(event, null);
    }

    /**
     * The list order is active event, passive event, then log entry; userInfo is dereferenced only
     * when the event type is ADD_USER.
     */
    private static List<Event> listCoherentEvents(ModifyUserEvent event, UserInfo userInfo) {
        List<Event> eventList = new ArrayList<Event>();
        eventList.add(event);
        eventList.add(event.createPassiveEvent());
        eventList.add(createLogToFileEvent(event, userInfo));
        return eventList;
    }

    /**
     * getChangedValues looks labels up by these same codes; a code it reads but that is absent
     * here would print as "null" in the output.
     */
    private static Map<String, String> getEditUserLabels() {
        Map<String, String> map = new HashMap<String, String>();
        putLocalizedMessage(map, "USEREDIT_USERNAME");
        putLocalizedMessage(map, "USEREDIT_RADIOLOGISTID");
        putLocalizedMessage(map, "USEREDIT_EMAIL");
        putLocalizedMessage(map, "USEREDIT_ADDRESS");
        putLocalizedMessage(map, "USEREDIT_PHONE");
        putLocalizedMessage(map, "PREFERENCES_SETTINGS_TIMEZONE");
        putLocalizedMessage(map, "USEREDIT_GROUPS");
        putLocalizedMessage(map, "GROUPEDIT_RIGHTS");
        putLocalizedMessage(map, "USEREDIT_PASSWORD");
        putLocalizedMessage(map, "USEREDIT_PASSWORD_EXPIRES");
        putLocalizedMessage(map, "USEREDIT_PASSWORD_EXPDATE");
        putLocalizedMessage(map, "USEREDIT_PASSWORD_REVALIDATEDBY");
        putLocalizedMessage(map, "USEREDIT_PASSWORD_CHANGE");
        putLocalizedMessage(map, "USEREDIT_ACCESSIBLE_SERVER");
        putLocalizedMessage(map, "USEREDIT_FORWARD_TARGETS");
        putLocalizedMessage(map, "GROUPEDIT_LOCATION_ENABLED");
        putLocalizedMessage(map, "GROUPEDIT_LOCATIONS");
        putLocalizedMessage(map, "USEREDIT_NOTE");
        putLocalizedMessage(map, "GROUPEDIT_VIEWERVERSION");
        return map;
    }

    /**
     * Gives an empty string when both sets are null or empty; otherwise, for removed {a,b} and
     * added {c}, it yields " Groups removed:a,b Groups added:c", in the sets' iteration order.
     */
    private static String getGroupChanges(Set<String> removed, Set<String> added) {
        StringBuilder sb = new StringBuilder();
        if (removed != null && removed.size() > 0) {
            sb.append(" Groups removed:");
            for (String groupId : removed) {
                sb.append(groupId + ",");
            }
            // size() > 0 guarantees at least one appended comma, so this only drops the trailing
            // separator.
            sb.setLength(sb.length() - 1);
        }
        if (added != null && added.size() > 0) {
            sb.append(" Groups added:");
            for (String groupId : added) {
                sb.append(groupId + ",");
            }
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Each changed field adds one segment, so an edit that changes nothing gives an empty string;
     * a null argument is reported on stderr and also yields an empty string.
     */
    private static String getChangedValues(Map<String, String> labels, UserInfo oldUserInfo, UserInfo newUserInfo, String groupChanges, String rightChanges) {
        if (labels == null || oldUserInfo == null || newUserInfo == null) {
            System.err.println("Label or UserInfo is null!");
            return "";
        }

        StringBuilder sb = new StringBuilder();
        if (isValueChanged(oldUserInfo.getFullName(), newUserInfo.getFullName())) {
            appendChangedValue(sb, labels.get("USEREDIT_USERNAME"), oldUserInfo.getFullName(), newUserInfo.getFullName());
        }
        if (isValueChanged(oldUserInfo.getRadiologistId(), newUserInfo.getRadiologistId())) {
            appendChangedValue(sb, labels.get("USEREDIT_RADIOLOGISTID"), oldUserInfo.getRadiologistId(), newUserInfo.getRadiologistId());
        }
        if (isValueChanged(oldUserInfo.getEmail1(), newUserInfo.getEmail1())) {
            appendChangedValue(sb, labels.get("USEREDIT_EMAIL"), oldUserInfo.getEmail1(), newUserInfo.getEmail1());
        }
        if (isValueChanged(oldUserInfo.getEmail2(), newUserInfo.getEmail2())) {
            // All three email slots share one label, so the output does not show which slot
            // changed; the two phone slots below behave the same way.
            appendChangedValue(sb, labels.get("USEREDIT_EMAIL"), oldUserInfo.getEmail2(), newUserInfo.getEmail2());
        }
        if (isValueChanged(oldUserInfo.getEmail3(), newUserInfo.getEmail3())) {
            appendChangedValue(sb, labels.get("USEREDIT_EMAIL"), oldUserInfo.getEmail3(), newUserInfo.getEmail3());
        }
        if (isValueChanged(oldUserInfo.getAddress(), newUserInfo.getAddress())) {
            appendChangedValue(sb, labels.get("USEREDIT_ADDRESS"), oldUserInfo.getAddress(), newUserInfo.getAddress());
        }
        if (isValueChanged(oldUserInfo.getPhone1(), newUserInfo.getPhone1())) {
            appendChangedValue(sb, labels.get("USEREDIT_PHONE"), oldUserInfo.getPhone1(), newUserInfo.getPhone1());
        }
        if (isValueChanged(oldUserInfo.getPhone2(), newUserInfo.getPhone2())) {
            appendChangedValue(sb, labels.get("USEREDIT_PHONE"), oldUserInfo.getPhone2(), newUserInfo.getPhone2());
        }
        if (isValueChanged(oldUserInfo.getTimezone(), newUserInfo.getTimezone())) {
            appendChangedValue(sb, labels.get("PREFERENCES_SETTINGS_TIMEZONE"), oldUserInfo.getTimezone(), newUserInfo.getTimezone());
        }
        // The group and right strings are inserted between the timezone and the password fields;
        // each already begins with a space, so no separator is added.
        if (groupChanges != null) {
            sb.append(groupChanges);
        }
        if (rightChanges != null) {
            sb.append(rightChanges);
        }
        // getUserPwExpire() and getUserPwRev() are dereferenced without checks, so both must be
        // non-null on both descriptors; they are compared by their getName() text.
        if (isValueChanged(oldUserInfo.getUserPwExpire().getName(), newUserInfo.getUserPwExpire().getName())) {
            appendChangedValue(sb, labels.get("USEREDIT_PASSWORD_EXPIRES"), oldUserInfo.getUserPwExpire().getName(), newUserInfo.getUserPwExpire().getName());
        }
        if (isValueChanged(oldUserInfo.getUserPwExpDate(), newUserInfo.getUserPwExpDate())) {
            appendChangedValue(sb, labels.get("USEREDIT_PASSWORD_EXPDATE"), oldUserInfo.getUserPwExpDate(), newUserInfo.getUserPwExpDate());
        }
        if (isValueChanged(oldUserInfo.getUserPwRev().getName(), newUserInfo.getUserPwRev().getName())) {
            appendChangedValue(sb, labels.get("USEREDIT_PASSWORD_REVALIDATEDBY"), oldUserInfo.getUserPwRev().getName(), newUserInfo.getUserPwRev().getName());
        }
        // Plain booleans cannot be null, so they are compared directly and rendered as the words
        // true and false.
        if (oldUserInfo.isUserPwCha() != newUserInfo.isUserPwCha()) {
            appendChangedValue(sb, labels.get("USEREDIT_PASSWORD_CHANGE"), oldUserInfo.isUserPwCha() ? "true" : "false", newUserInfo.isUserPwCha() ? "true" : "false");
        }
        if (isValueChanged(oldUserInfo.getRestrictServer(), newUserInfo.getRestrictServer())) {
            appendChangedValue(sb, labels.get("USEREDIT_ACCESSIBLE_SERVER"), oldUserInfo.getRestrictServer(), newUserInfo.getRestrictServer());
        }
        if (isValueChanged(oldUserInfo.getUserForwardDev(), newUserInfo.getUserForwardDev())) {
            appendChangedValue(sb, labels.get("USEREDIT_FORWARD_TARGETS"), oldUserInfo.getUserForwardDev(), newUserInfo.getUserForwardDev());
        }
        // The location-needed enum is compared by name(), so it must be non-null on both
        // descriptors.
        if (isValueChanged(oldUserInfo.getUserLocNeeded().name(), newUserInfo.getUserLocNeeded().name())) {
            appendChangedValue(sb, labels.get("GROUPEDIT_LOCATION_ENABLED"), oldUserInfo.getUserLocNeeded().name(), newUserInfo.getUserLocNeeded().name());
        }
        if (isValueChanged(oldUserInfo.getUserNote(), newUserInfo.getUserNote())) {
            appendChangedValue(sb, labels.get("USEREDIT_NOTE"), oldUserInfo.getUserNote(), newUserInfo.getUserNote());
        }
        return sb.toString();
    }

    /**
     * The message starts as ` Action:"<action>" Information:"<information>"` and then gains
     * type-specific detail; for EDIT_USER with a phone change it might end ` Changed values:
     * Phone:="1"->"2"`.
     */
    private static LogToFileEvent createLogToFileEvent(ModifyUserEvent event, UserInfo userInfo) {
        StringBuilder message = new StringBuilder(" Action:\"" + event.getAction() + "\" Information:\"" + event.getInformation() + "\"");
        switch (event.getType()) {
            case ADD_USER:
                // Only this branch reads userInfo; a null group set prints as empty, but the
                // forced rights and both of their arrays must be non-null.
                message.append(" Groups:" + getGroupsString(userInfo.getGroups()));
                message.append(" Forced rights:" + getRightsString(userInfo.getForcedRights().getAllowedRights(), userInfo.getForcedRights().getRestrictedRights()));
                break;
            case EDIT_USER:
                message.append(" Changed values:" + event.getChangedValues());
                break;
            default:
                break;
        }

        // Every entry goes to the "UserManager" log at INFO priority, and the ADMIN level name is
        // prefixed to the message text.
        LogToFileEvent logToFileEvent = new LogToFileEvent("UserManager", LogPriorities.INFO);
        logToFileEvent.addMessage(OperLogEntry.LEVEL.ADMIN.getName() + message.toString());
        return logToFileEvent;
    }

    /***********
     * Group events
     */

    public static List<Event> createAddGroupEvents(String executorUserId, Group group) {
        // The group is passed on so the log entry can list its allowed and restricted rights.
        ModifyGroupEvent event = new ModifyGroupEvent(EventType.ADD_GROUP, executorUserId, group.getId(), null);
        return listCoherentEvents(event, group);
    }

    /**
     * Mirrors the user edit, but tracks only timezone, rights and location; there is no membership
     * diff for groups.
     */
    public static List<Event> createEditGroupEvents(UserToolbox userToolbox, String executorUserId, Group oldGroup, Group newGroup) {
        Map<String, Boolean> newGroupRightsMap = new HashMap<String, Boolean>();
        MapDiffResult<String, Boolean> rightChangesMap = userToolbox.getGroupRightChanges(newGroupRightsMap, newGroup);
        // As with users, each added right must have an entry in newGroupRightsMap, and the old
        // access list supplies the previous values of removed rights.
        String rightChanges = getRightChanges(oldGroup.getAccessList(), newGroupRightsMap, rightChangesMap.getRemoved(), rightChangesMap.getAdded(), rightChangesMap.getChanged());

        String changedValues = getChangedValues(getEditGroupLabels(), oldGroup, newGroup, rightChanges);
        ModifyGroupEvent event = new ModifyGroupEvent(EventType.EDIT_GROUP, executorUserId, oldGroup.getId(), changedValues);
        return listCoherentEvents(event, null);
    }

    public static List<Event> createDeleteGroupEvents(String executorUserId, String editedGroupId) {
        ModifyGroupEvent event = new ModifyGroupEvent(EventType.DELETE_GROUP, executorUserId, editedGroupId, null);
        return listCoherentEvents(event, null);
    }

    /**
     * Only the two labels read by the group getChangedValues are resolved.
     */
    private static Map<String, String> getEditGroupLabels() {
        Map<String, String> map = new HashMap<String, String>();
        putLocalizedMessage(map, "PREFERENCES_SETTINGS_TIMEZONE");
        putLocalizedMessage(map, "GROUPEDIT_LOCATION_ENABLED");
        return map;
    }

    /**
     * Segment order is timezone, then rights, then location-needed; the null guard returns an
     * empty string, the same as an edit with no changes.
     */
    private static String getChangedValues(Map<String, String> labels, Group oldGroup, Group newGroup, String rightChanges) {
        if (labels == null || oldGroup == null || newGroup == null) {
            System.err.println("Label or UserInfo is null!");
            return "";
        }

        StringBuilder sb = new StringBuilder();
        if (isValueChanged(oldGroup.getTimezone(), newGroup.getTimezone())) {
            appendChangedValue(sb, labels.get("PREFERENCES_SETTINGS_TIMEZONE"), oldGroup.getTimezone(), newGroup.getTimezone());
        }
        if (rightChanges != null) {
            sb.append(rightChanges);
        }
        // getLocationNeeded() must be non-null on both groups, since name() is called unguarded.
        if (isValueChanged(oldGroup.getLocationNeeded().name(), newGroup.getLocationNeeded().name())) {
            appendChangedValue(sb, labels.get("GROUPEDIT_LOCATION_ENABLED"), oldGroup.getLocationNeeded().name(), newGroup.getLocationNeeded().name());
        }
        return sb.toString();
    }

    /**
     * Same three-event layout as the user overload; the group is dereferenced only for ADD_GROUP.
     */
    private static List<Event> listCoherentEvents(ModifyGroupEvent event, Group group) {
        List<Event> eventList = new ArrayList<Event>();
        eventList.add(event);
        eventList.add(event.createPassiveEvent());
        eventList.add(createLogToFileEvent(event, group));
        return eventList;
    }

    private static LogToFileEvent createLogToFileEvent(ModifyGroupEvent event, Group group) {
        StringBuilder message = new StringBuilder(" Action:\"" + event.getAction() + "\" Information:\"" + event.getInformation() + "\"");
        switch (event.getType()) {
            case ADD_GROUP:
                // Both access-list arrays must be non-null, because getRightsString reads their
                // length.
                message.append(" Rights:" + getRightsString(group.getAccessList().getAllowedRights(), group.getAccessList().getRestrictedRights()));
                break;
            case EDIT_GROUP:
                message.append(" Changed values:" + event.getChangedValues());
                break;
            default:
                break;
        }

        LogToFileEvent logToFileEvent = new LogToFileEvent("UserManager", LogPriorities.INFO);
        logToFileEvent.addMessage(OperLogEntry.LEVEL.ADMIN.getName() + message.toString());
        return logToFileEvent;
    }

    /***********
     * Private functions
     */

    private static boolean isValueChanged(String oldValue, String newValue) {
        // Null-aware inequality: null to null is false, null to "x" is true, "x" to null is true
        // because equals(null) is false, and "x" to "x" is false.
        return (oldValue == null && newValue != null) || oldValue != null && !oldValue.equals(newValue);
    }

    private static void appendChangedValue(StringBuilder sb, String fieldName, String oldValue, String newValue) {
        // For label "Email", old "a" and new "b" this appends ` Email:="a"->"b"`; a null label or
        // value is printed as the text null.
        sb.append(" " + fieldName + ":=\"" + oldValue + "\"->\"" + newValue + "\"");
    }

    private static void putLocalizedMessage(Map<String, String> map, String messageCode) {
        // The message is resolved at call time and stored under its code.
        map.put(messageCode, LocalizedMessage.getSimpleMessage(messageCode));
    }

    /**
     * Joins group ids with commas, for example groups g1 and g2 give "g1,g2"; a null set gives an
     * empty string.
     */
    private static String getGroupsString(Set<Group> groups) {
        if (groups == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (Group group : groups) {
            sb.append(group.getId() + ",");
        }
        // The guard stops an empty set from shrinking an empty builder to length -1.
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Both arrays must be non-null; allowed {r1,r2} with restricted {r3} gives " Allowed:r1,r2
     * Restricted:r3", and empty arrays omit their section.
     */
    private static String getRightsString(Right[] allowedRights, Right[] restrictedRights) {
        StringBuilder sb = new StringBuilder();
        if (allowedRights.length > 0) {
            sb.append(" Allowed:");
            for (Right r : allowedRights) {
                sb.append(r.getId()).append(",");
            }
            sb.setLength(sb.length() - 1);
        }
        if (restrictedRights.length > 0) {
            sb.append(" Restricted:");
            for (Right r : restrictedRights) {
                sb.append(r.getId()).append(",");
            }
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Renders right diffs as old->new access transitions: a removed right goes to DONTCARE, an
     * added right goes from DONTCARE to ALLOW or RESTRICT, and a changed right flips between
     * RESTRICT and ALLOW.
     */
    private static String getRightChanges(AccessList oldAccess, Map<String, Boolean> newRightsMap, Set<String> removed, Set<String> added, Set<Map.Entry<String, Boolean>> changed) {
        StringBuilder sb = new StringBuilder();
        // The header test calls size() on all three sets, so all three must be non-null when this
        // method is reached.
        if (removed.size() > 0 || added.size() > 0 || changed.size() > 0) {
            sb.append(" Rights:");
        }
        if (removed != null && removed.size() > 0) {
            // A RightRegistrar turns each removed key back into a Right so the old access list can
            // report its previous value.
            RightRegistrar rrr = new RightRegistrar();
            for (String rightKey : removed) {
                // If the lookup throws NotFoundException, the stack trace is printed and the entry
                // is still written with "Unknown" as its old value.
                String oldRightValue = "Unknown";
                try {
                    oldRightValue = oldAccess.getAccess(rrr.getRight(rightKey)).name();
                } catch (NotFoundException e) {
                    e.printStackTrace();
                }
                appendChangedValue(sb, rightKey, oldRightValue, Access.DONTCARE.name());
            }
        }
        if (added != null && added.size() > 0) {
            for (String rightKey : added) {
                // The map value is unboxed: true means the right is now allowed and false means it
                // is restricted.
                if (newRightsMap.get(rightKey)) {
                    appendChangedValue(sb, rightKey, Access.DONTCARE.name(), Access.ALLOW.name());
                } else {
                    appendChangedValue(sb, rightKey, Access.DONTCARE.name(), Access.RESTRICT.name());
                }
            }
        }
        if (changed != null && changed.size() > 0) {
            for (Map.Entry<String, Boolean> rightEntry : changed) {
                // The entry value is the new state, so a right changed to true renders as `
                // key:="RESTRICT"->"ALLOW"`, and one changed to false renders the reverse.
                if (rightEntry.getValue()) {
                    appendChangedValue(sb, rightEntry.getKey(), Access.RESTRICT.name(), Access.ALLOW.name());
                } else {
                    appendChangedValue(sb, rightEntry.getKey(), Access.ALLOW.name(), Access.RESTRICT.name());
                }
            }
        }
        return sb.toString();
    }

}
