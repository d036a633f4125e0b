/*
 * Turns user and group administration actions (add, edit, membership change, password change,
 * delete) into lists of dispatchable events. Each public factory method composes a textual summary
 * of what changed and wraps it in a ModifyUserEvent or ModifyGroupEvent. It then hands that event
 * to listCoherentEvents, which adds the passive twin and a LogToFileEvent. Edit paths take group
 * and right diffs from UserToolbox and compare old and new edit data field by field. Every change
 * is rendered as ` Label:="old"->"new"`. All methods are static and keep no state between calls,
 * so nothing has to be called in any particular order.
 */
package com.calretro.pacs.services.usermanager.service;

import com.calretro.pacs.common.descriptors.usermanager.Access;
import com.calretro.pacs.common.descriptors.usermanager.AccessList;
import com.calretro.pacs.common.descriptors.usermanager.Group;
import com.calretro.pacs.common.descriptors.usermanager.Right;
import com.calretro.pacs.services.usermanager.client.descriptors.UserEditPreferences;
import com.calretro.pacs.common.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupEditData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditData;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserEventFactory {

    /**
     * Builds the summary for a new user from three sections: group ids, allowed effective right
     * ids, and forced rights split into Allowed and Restricted. With groups g1,g2 and forced
     * allowed right r1 the text becomes ` Groups:g1,g2 Effective rights:... Forced rights:
     * Allowed:r1`. createLogToFileEvent copies it verbatim into the log line.
     */
    public static List<Event> createAddUserEvents (String executorUserId, UserInfo userInfo) {
        StringBuilder sb = new StringBuilder();
        // getGroupsString returns an empty string for a null group set, so a new user without
        // groups still yields ` Groups:`.
        sb.append(" Groups:" + getGroupsString(userInfo.getGroups()));
        sb.append(" Effective rights:" + getRightList(userInfo.getEffectiveRights().getAllowedRights()));
        // getRightsString reads the length of both arrays, so neither the allowed nor the
        // restricted forced rights may be null.
        sb.append(" Forced rights:" + getRightsString(userInfo.getForcedRights().getAllowedRights(), userInfo.getForcedRights().getRestrictedRights()));
        ModifyUserEvent event = new ModifyUserEvent(EventType.ADD_USER, executorUserId, userInfo.getUserId(), sb.toString());
        return listCoherentEvents(event, userInfo);
    }

    /**
     * Combines the group diff, the forced-right diff and the per-field differences into one
     * changed-values string. The event is keyed by the old user id.
     */
    public static List<Event> createEditUserEvents(UserToolbox userToolbox, String executorUserId,
                                                   UserEditData oldUserEditData, UserEditData newUserEditData) {
        UserInfo oldUserInfo = oldUserEditData.getUserInfo();
        UserInfo newUserInfo = newUserEditData.getUserInfo();

        // The toolbox computes the group diff from the new user info alone; either side of the
        // result may be null, which the guard below tolerates.
        DiffResult<String> groupChanges = userToolbox.getUserGroupChanges(newUserInfo);
        String groupChangesString = "";
        // A group section is written only when something was removed or added. It lists the old
        // groups first, then the changes, e.g. ` Groups:g1,g2 Removed:g2 Added:g3`.
        if ((groupChanges.getRemoved() != null && groupChanges.getRemoved().size() != 0)
                || (groupChanges.getAdded() != null && groupChanges.getAdded().size() != 0)) {
            String groups = getGroupList(oldUserInfo.getGroups());
            groupChangesString = " Groups:" + groups + getGroupChanges(groupChanges.getRemoved(), groupChanges.getAdded());
        }

        // The map is handed over empty. getRightChanges later unboxes the Boolean stored for each
        // added right key, so getUserRightChanges must leave an entry here for every key in the
        // added set, or that lookup fails.
        Map<String, Boolean> newUserRightsMap = new HashMap<>();
        MapDiffResult<String, Boolean> rightChanges = userToolbox.getUserRightChanges(newUserRightsMap, newUserInfo);
        // The old forced rights supply the previous access value that is shown for each removed
        // right.
        String rightChangesString = getRightChanges(oldUserInfo.getForcedRights(), newUserRightsMap,
                rightChanges.getRemoved(), rightChanges.getAdded(), rightChanges.getChanged());

        // Five arguments select the user overload of getChangedValues, which fixes the order of
        // the segments in the resulting text.
        String changedValues = getChangedValues(getEditUserLabels(), oldUserEditData, newUserEditData, groupChangesString, rightChangesString);
        ModifyUserEvent event = new ModifyUserEvent(EventType.EDIT_USER, executorUserId, oldUserInfo.getUserId(),
                changedValues);
        // Null is acceptable here because createLogToFileEvent, for EDIT_USER, reads only the
        // event's changed values.
        return listCoherentEvents(event, null);
    }

    /**
     * Logs a single membership move for one user as an EDIT_USER event. Any of the three group ids
     * may be null to mean no change on that side.
     */
    public static List<Event> createUserGroupMemberEvents(String executorUserId, UserInfo userInfo, String removedGroupId,
                                                          String addedGroupId, String newPrimaryGroupId) {
        Set<String> removed = new HashSet<>();
        Set<String> added = new HashSet<>();
        // An id that is null leaves its set empty, and getGroupChanges then omits that section
        // entirely.
        if (removedGroupId != null) {
            removed.add(removedGroupId);
        }
        if (addedGroupId != null) {
            added.add(addedGroupId);
        }
        StringBuilder sb = new StringBuilder();
        // The listed groups are the ones currently held in userInfo, followed by the Removed and
        // Added parts.
        sb.append(" Groups:" + getGroupList(userInfo.getGroups()) + getGroupChanges(removed, added));
        // The primary group is logged only when a new id is given and differs from the current
        // one. userInfo.getPrimaryGroup() must be non-null at this point.
        if (newPrimaryGroupId != null && UserEventFactory.isValueChanged(userInfo.getPrimaryGroup().getId(), newPrimaryGroupId)) {
            appendChangedValue(sb, getEditUserLabels().get("USER_GROUP_PRIMARY"),
                    userInfo.getPrimaryGroup().getId(), newPrimaryGroupId);
        }

        ModifyUserEvent event = new ModifyUserEvent(EventType.EDIT_USER, executorUserId, userInfo.getUserId(),
                sb.toString());
        return listCoherentEvents(event, null);
    }


    /**
     * A password change carries no changed values. Because CHANGE_USER_PW is not matched in
     * createLogToFileEvent, its log line holds only the action and the information text.
     */
    public static List<Event> createChangeUserPasswordEvents(String executorUserId, String editedUserId) {
        ModifyUserEvent event = new ModifyUserEvent(EventType.CHANGE_USER_PW, executorUserId, editedUserId,
                null);
        return listCoherentEvents(event, null);
    }

    /**
     * Deletion likewise has null changed values, so the log line contains only the action and the
     * information.
     */
    public static List<Event> createDeleteUserEvents(String executorUserId, String editedUserId) {
        ModifyUserEvent event = new ModifyUserEvent(EventType.DELETE_USER, executorUserId, editedUserId, null);
        return listCoherentEvents(event, null);
    }

    /**
     * Joins right ids with commas and trims the single trailing comma. {r1,r2} gives "r1,r2" in
     * the set's iteration order, and an empty set gives "". The set itself must be non-null.
     */
    private static String getRightList(Set<Right> rights) {
        StringBuilder sb = new StringBuilder();
        for (Right right : rights) {
            sb.append(right.getId() + ",");
        }
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Same comma join as getRightList, applied to group ids. Unlike getGroupsString it has no null
     * guard, so the edit paths need a non-null group set.
     */
    private static String getGroupList(Set<Group> groups) {
        StringBuilder sb = new StringBuilder();
        for (Group group : groups) {
            sb.append(group.getId() + ",");
        }
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Every user operation yields exactly three events in this order: the active event, its
     * passive counterpart from createPassiveEvent, and the file-log event. userInfo is passed
     * through, but the user log builder does not read it.
     */
    private static List<Event> listCoherentEvents(ModifyUserEvent event, UserInfo userInfo) {
        List<Event> eventList = new ArrayList<Event>();
        eventList.add(event);
        eventList.add(event.createPassiveEvent());
        eventList.add(createLogToFileEvent(event, userInfo));
        return eventList;
    }

    /**
     * The map is rebuilt on every call and keyed by message code, with the localized text as
     * value. A code looked up but missing from this map makes labels.get return null, which then
     * prints as "null" in the summary.
     */
    private static Map<String, String> getEditUserLabels() {
        Map<String, String> map = new HashMap<String, String>();
        putLocalizedMessage(map, "USEREDIT_USERNAME");
        putLocalizedMessage(map, "USEREDIT_RADIOLOGISTID");
        putLocalizedMessage(map, "USEREDIT_EMAIL");
        putLocalizedMessage(map, "USEREDIT_ADDRESS");
        putLocalizedMessage(map, "USEREDIT_PHONE");
        putLocalizedMessage(map, "USEREDIT_GROUPS");
        putLocalizedMessage(map, "USER_GROUP_PRIMARY");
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
        putLocalizedMessage(map, "PREFERENCES_SETTINGS_LANGUAGE");
        putLocalizedMessage(map, "PREFERENCES_SETTINGS_TIMEZONE");
        putLocalizedMessage(map, "PREFERENCES_SETTINGS_THEME");
        putLocalizedMessage(map, "PREFERENCES_SETTINGS_DEFAULT_PAGE");
        putLocalizedMessage(map, "PREFERENCES_SETTINGS_LOGOUT_CONFIRM");
        putLocalizedMessage(map, "PREFERENCES_SETTINGS_THUMBNAIL_SIZE");
        putLocalizedMessage(map, "PREFERENCES_SETTINGS_ANIMATIONS");
        putLocalizedMessage(map, "PREFERENCES_SETTINGS_WORKLIST_AUTOREFRESH");
        // This entry is a fixed English text instead of a localized lookup, so it reads the same
        // under every language.
        map.put("PREFERENCES_SETTINGS_WORKLIST_POLLTIME", "Worklist refresh period");
        putLocalizedMessage(map, "PREFERENCES_SETTINGS_AUTOMATIC_OPEN");
        putLocalizedMessage(map, "GROUPEDIT_VIEWERVERSION");
        return map;
    }

    /**
     * Produces e.g. ` Removed:g2 Added:g3,g4` for removed {g2} and added {g3,g4}, or "" when both
     * are null or empty. Each trim removes a comma that the loop just wrote, because the size
     * check guarantees at least one id.
     */
    private static String getGroupChanges(Set<String> removed, Set<String> added) {
        StringBuilder sb = new StringBuilder();
        if (removed != null && removed.size() > 0) {
            sb.append(" Removed:");
            for (String groupId : removed) {
                sb.append(groupId + ",");
            }
            sb.setLength(sb.length() - 1);
        }
        if (added != null && added.size() > 0) {
            sb.append(" Added:");
            for (String groupId : added) {
                sb.append(groupId + ",");
            }
            sb.setLength(sb.length() - 1);

        }
        return sb.toString();
    }

    /**
     * User overload. Segments are appended in a fixed order: personal fields, then timezone, the
     * group fragment, the primary group, the right fragment, password settings, server and forward
     * targets, location, note, and finally preferences.
     */
    private static String getChangedValues(Map<String, String> labels, UserEditData oldUserEditData,
                                           UserEditData newUserEditData, String groupChanges, String rightChanges) {
        UserInfo oldUserInfo = oldUserEditData.getUserInfo();
        UserInfo newUserInfo = newUserEditData.getUserInfo();
        UserEditPreferences oldUserPreferences = oldUserEditData.getUserPreferences();
        UserEditPreferences newUserPreferences = newUserEditData.getUserPreferences();

        // Only labels and the two UserInfo objects are checked here; the two edit data objects
        // were already dereferenced above, so they must be non-null. On failure the event carries
        // "" and not null.
        if (labels == null || oldUserInfo == null || newUserInfo == null) {
            System.err.println("Label or UserInfo is null!");
            return "";
        }
        StringBuilder sb = new StringBuilder();

        if (UserEventFactory.isValueChanged(oldUserInfo.getFullName(), newUserInfo.getFullName())) {
            UserEventFactory.appendChangedValue(sb, labels.get("USEREDIT_USERNAME"),
                    oldUserInfo.getFullName(), newUserInfo.getFullName());
        }
        if (UserEventFactory.isValueChanged(oldUserInfo.getRadiologistId(), newUserInfo.getRadiologistId())) {
            UserEventFactory.appendChangedValue(sb, labels.get("USEREDIT_RADIOLOGISTID"),
                    oldUserInfo.getRadiologistId(), newUserInfo.getRadiologistId());
        }
        if (UserEventFactory.isValueChanged(oldUserInfo.getEmail1(), newUserInfo.getEmail1())) {
            UserEventFactory.appendChangedValue(sb, labels.get("USEREDIT_EMAIL"),
                    oldUserInfo.getEmail1(), newUserInfo.getEmail1());
        }
        // The second and third email share the USEREDIT_EMAIL label, so the log does not say which
        // slot changed. The two phone numbers behave the same way.
        if (UserEventFactory.isValueChanged(oldUserInfo.getEmail2(), newUserInfo.getEmail2())) {
            UserEventFactory.appendChangedValue(sb, labels.get("USEREDIT_EMAIL"),
                    oldUserInfo.getEmail2(), newUserInfo.getEmail2());
        }
        if (UserEventFactory.isValueChanged(oldUserInfo.getEmail3(),
                newUserInfo.getEmail3())) {
            UserEventFactory.appendChangedValue(sb, labels.get("USEREDIT_EMAIL"),
                    oldUserInfo.getEmail3(), newUserInfo.getEmail3());
        }
        if (UserEventFactory.isValueChanged(oldUserInfo.getAddress(), newUserInfo.getAddress())) {
            UserEventFactory.appendChangedValue(sb, labels.get("USEREDIT_ADDRESS"),
                    oldUserInfo.getAddress(), newUserInfo.getAddress());
        }
        if (UserEventFactory.isValueChanged(oldUserInfo.getPhone1(), newUserInfo.getPhone1())) {
            UserEventFactory.appendChangedValue(sb, labels.get("USEREDIT_PHONE"),
                    oldUserInfo.getPhone1(), newUserInfo.getPhone1());
        }
        if (UserEventFactory.isValueChanged(oldUserInfo.getPhone2(), newUserInfo.getPhone2())) {
            UserEventFactory.appendChangedValue(sb, labels.get("USEREDIT_PHONE"),
                    oldUserInfo.getPhone2(), newUserInfo.getPhone2());
        }
        if (UserEventFactory.isValueChanged(oldUserInfo.getTimezone(), newUserInfo.getTimezone())) {
            UserEventFactory.appendChangedValue(sb, labels.get("PREFERENCES_SETTINGS_TIMEZONE"),
                    oldUserInfo.getTimezone(), newUserInfo.getTimezone());
        }
        // The caller passes "" when group membership did not change, so appending it then adds
        // nothing.
        if (groupChanges != null) {
            sb.append(groupChanges);
        }

        // Both old and new info must carry a non-null primary group, since its id is read
        // unconditionally.
        if (UserEventFactory.isValueChanged(oldUserInfo.getPrimaryGroup().getId(), newUserInfo.getPrimaryGroup().getId())) {
            UserEventFactory.appendChangedValue(sb, labels.get("USER_GROUP_PRIMARY"),
                    oldUserInfo.getPrimaryGroup().getId(), newUserInfo.getPrimaryGroup().getId());
        }
        if (rightChanges != null) {
            sb.append(rightChanges);
        }
        // Password expiry is compared by the name of its setting, so both getUserPwExpire results
        // must be non-null.
        if (UserEventFactory.isValueChanged(oldUserInfo.getUserPwExpire().getName(),
                newUserInfo.getUserPwExpire().getName())) {
            UserEventFactory.appendChangedValue(sb, labels.get("USEREDIT_PASSWORD_EXPIRES"),
                    oldUserInfo.getUserPwExpire().getName(), newUserInfo.getUserPwExpire().getName());
        }
        if (UserEventFactory.isValueChanged(oldUserInfo.getUserPwExpDate(), newUserInfo.getUserPwExpDate())) {
            UserEventFactory.appendChangedValue(sb, labels.get("USEREDIT_PASSWORD_EXPDATE"),
                    oldUserInfo.getUserPwExpDate(), newUserInfo.getUserPwExpDate());
        }
        if (UserEventFactory.isValueChanged(oldUserInfo.getUserPwRev().getName(),
                newUserInfo.getUserPwRev().getName())) {
            UserEventFactory.appendChangedValue(sb, labels.get("USEREDIT_PASSWORD_REVALIDATEDBY"),
                    oldUserInfo.getUserPwRev().getName(), newUserInfo.getUserPwRev().getName());
        }
        // A primitive flag compared directly and rendered as text, so false to true appends `
        // <label>:="false"->"true"`.
        if (oldUserInfo.isUserPwCha() != newUserInfo.isUserPwCha()) {
            UserEventFactory.appendChangedValue(sb, labels.get("USEREDIT_PASSWORD_CHANGE"),
                    oldUserInfo.isUserPwCha() ? "true" : "false",
                    newUserInfo.isUserPwCha() ? "true" : "false");
        }
        if (UserEventFactory.isValueChanged(oldUserInfo.getRestrictServer(),
                newUserInfo.getRestrictServer())) {
            UserEventFactory.appendChangedValue(sb, labels.get("USEREDIT_ACCESSIBLE_SERVER"),
                    oldUserInfo.getRestrictServer(), newUserInfo.getRestrictServer());
        }
        if (UserEventFactory.isValueChanged(oldUserInfo.getUserForwardDev(),
                newUserInfo.getUserForwardDev())) {
            UserEventFactory.appendChangedValue(sb, labels.get("USEREDIT_FORWARD_TARGETS"),
                    oldUserInfo.getUserForwardDev(), newUserInfo.getUserForwardDev());
        }
        // The location requirement is compared by enum constant name, which needs a non-null value
        // on both sides.
        if (UserEventFactory.isValueChanged(oldUserInfo.getUserLocNeeded().name(),
                newUserInfo.getUserLocNeeded().name())) {
            UserEventFactory.appendChangedValue(sb, labels.get("GROUPEDIT_LOCATION_ENABLED"),
                    oldUserInfo.getUserLocNeeded().name(), newUserInfo.getUserLocNeeded().name());
        }
        if (UserEventFactory.isValueChanged(oldUserInfo.getUserNote(), newUserInfo.getUserNote())) {
            UserEventFactory.appendChangedValue(sb, labels.get("USEREDIT_NOTE"),
                    oldUserInfo.getUserNote(), newUserInfo.getUserNote());
        }
        // Preferences are diffed only when new preferences exist. The old preferences and both
        // getSchemeData results are then dereferenced, so they must be non-null as well.
        if (newUserPreferences != null) {
            if (UserEventFactory.isValueChanged(oldUserPreferences.getLanguage(), newUserPreferences.getLanguage())) {
                UserEventFactory.appendChangedValue(sb, labels.get("PREFERENCES_SETTINGS_LANGUAGE"),
                        oldUserPreferences.getLanguage(), newUserPreferences.getLanguage());
            }

            if (UserEventFactory.isValueChanged(oldUserPreferences.getSchemeData().getTheme(), newUserPreferences.getSchemeData().getTheme())) {
                UserEventFactory.appendChangedValue(sb, labels.get("PREFERENCES_SETTINGS_THEME"),
                        oldUserPreferences.getSchemeData().getTheme(), newUserPreferences.getSchemeData().getTheme());
            }

            if (UserEventFactory.isValueChanged(oldUserPreferences.getDefaultPage(), newUserPreferences.getDefaultPage())) {
                UserEventFactory.appendChangedValue(sb, labels.get("PREFERENCES_SETTINGS_DEFAULT_PAGE"),
                        oldUserPreferences.getDefaultPage(), newUserPreferences.getDefaultPage());
            }
            if (UserEventFactory.isValueChanged(oldUserPreferences.getLogoutConfirm(), newUserPreferences.getLogoutConfirm())) {
                UserEventFactory.appendChangedValue(sb, labels.get("PREFERENCES_SETTINGS_LOGOUT_CONFIRM"),
                        oldUserPreferences.getLogoutConfirm(), newUserPreferences.getLogoutConfirm());
            }
            if (UserEventFactory.isValueChanged(oldUserPreferences.getThumbnail(), newUserPreferences.getThumbnail())) {
                UserEventFactory.appendChangedValue(sb, labels.get("PREFERENCES_SETTINGS_THUMBNAIL_SIZE"),
                        oldUserPreferences.getThumbnail(), newUserPreferences.getThumbnail());
            }
            if (UserEventFactory.isValueChanged(oldUserPreferences.getAnimation(), newUserPreferences.getAnimation())) {
                UserEventFactory.appendChangedValue(sb, labels.get("PREFERENCES_SETTINGS_ANIMATIONS"),
                        oldUserPreferences.getAnimation(), newUserPreferences.getAnimation());
            }
            if (UserEventFactory.isValueChanged(oldUserPreferences.getWorklistAutoRefresh(),
                    newUserPreferences.getWorklistAutoRefresh())) {
                UserEventFactory.appendChangedValue(sb, labels.get("PREFERENCES_SETTINGS_WORKLIST_AUTOREFRESH"),
                        oldUserPreferences.getWorklistAutoRefresh(), newUserPreferences.getWorklistAutoRefresh());
            }
            // The refresh period uses the fixed English label set in getEditUserLabels, not a
            // localized one.
            if (UserEventFactory.isValueChanged(oldUserPreferences.getWorklistRefreshPeriod(),
                    newUserPreferences.getWorklistRefreshPeriod())) {
                UserEventFactory.appendChangedValue(sb, labels.get("PREFERENCES_SETTINGS_WORKLIST_POLLTIME"),
                        oldUserPreferences.getWorklistRefreshPeriod(), newUserPreferences.getWorklistRefreshPeriod());
            }
            if (UserEventFactory.isValueChanged(oldUserPreferences.getAutoOpen(), newUserPreferences.getAutoOpen())) {
                UserEventFactory.appendChangedValue(sb, labels.get("PREFERENCES_SETTINGS_AUTOMATIC_OPEN"),
                        oldUserPreferences.getAutoOpen(), newUserPreferences.getAutoOpen());
            }
			if (UserEventFactory.isValueChanged(
					oldUserPreferences.getViewerVersion(),
					newUserPreferences.getViewerVersion())) {
                UserEventFactory.appendChangedValue(
						sb,
						labels.get("GROUPEDIT_VIEWERVERSION"),
						oldUserPreferences.getViewerVersion(),
						newUserPreferences.getViewerVersion());
			}
        }
        String changes = sb.toString();
        return changes;
    }

    /**
     * Starts with ` Action:"..." Information:"..."`. ADD_USER appends its summary as is, since it
     * already begins with ` Groups:`, and EDIT_USER puts ` Changed values:` in front. Other types
     * add nothing. The whole message is prefixed with the ADMIN level name and logged under
     * "UserManager" at INFO priority.
     */
    private static LogToFileEvent createLogToFileEvent(ModifyUserEvent event, UserInfo userInfo) {
        StringBuilder message = new StringBuilder(" Action:\"" + event.getAction() + "\" Information:\""
                + event.getInformation() + "\"");
        switch (event.getType()) {
            case ADD_USER:
                message.append(event.getChangedValues());
                break;
            case EDIT_USER:
                message.append(" Changed values:" + event.getChangedValues());
                break;
        }

        LogToFileEvent logToFileEvent = new LogToFileEvent("UserManager", LogPriorities.INFO);
        logToFileEvent.addMessage(OperLogEntry.LEVEL.ADMIN.getName() + message.toString());

        return logToFileEvent;
    }

    /**
     * The group is passed on because the log builder for ADD_GROUP lists its allowed and
     * restricted rights, so group and its access list must be non-null.
     */
    public static List<Event> createAddGroupEvents(String executorUserId, Group group) {
        ModifyGroupEvent event = new ModifyGroupEvent(EventType.ADD_GROUP, executorUserId, group.getId(), null);
        return listCoherentEvents(event, group);
    }

    /**
     * Mirrors createEditUserEvents for groups: a right diff from the toolbox plus field
     * comparisons, keyed by the old group id.
     */
    public static List<Event> createEditGroupEvents(UserToolbox userToolbox, String executorUserId,
                                                    GroupEditData oldGroupEditData, GroupEditData newGroupEditData) {

        // The same rule as in the user edit path applies: getRightChanges unboxes the entry for
        // each added right key, so getGroupRightChanges must leave one here.
        Map<String, Boolean> newGroupRightsMap = new HashMap<>();
        MapDiffResult<String, Boolean> rightChangesMap = userToolbox.getGroupRightChanges(newGroupRightsMap,
                newGroupEditData.getGroupInfo());

        String rightChanges = getRightChanges(oldGroupEditData.getGroupInfo().getAccessList(), newGroupRightsMap,
                rightChangesMap.getRemoved(), rightChangesMap.getAdded(), rightChangesMap.getChanged());

        // Four arguments select the group overload of getChangedValues.
        String changedValues = getChangedValues(getEditGroupLabels(), oldGroupEditData, newGroupEditData, rightChanges);
        ModifyGroupEvent event = new ModifyGroupEvent(EventType.EDIT_GROUP, executorUserId, oldGroupEditData
                .getGroupInfo().getId(), changedValues);
        return listCoherentEvents(event, null);
    }

    /**
     * Summarizes membership changes seen from one group, e.g. removed {u1,u2} and added {u3} give
     * ` Users removed:u1,u2 Users added:u3`. diffResult's two sets and primaryGroupchanged must
     * all be non-null.
     */
    public static List<Event> createEditGroupMembersEvents(String executorUserId, String groupId,
                                                           DiffResult<String> diffResult, Set<String> primaryGroupchanged) {
        StringBuilder changedValues = new StringBuilder();

        if (diffResult.getRemoved().size() > 0) {
            changedValues.append(" Users removed:");
            for (String userId : diffResult.getRemoved()) {
                changedValues.append(userId + ",");
            }
            // The size check guarantees at least one id was appended, so the trim removes exactly
            // the trailing comma.
            changedValues.setLength(changedValues.length() - 1);
        }
        if (diffResult.getAdded().size() > 0) {
            changedValues.append(" Users added:");
            for (String userId : diffResult.getAdded()) {
                changedValues.append(userId + ",");
            }
            changedValues.setLength(changedValues.length() - 1);
        }
        // These users now have groupId as their primary group, giving e.g. ` Primary groups
        // changed to g1 for users:u3`.
        if (primaryGroupchanged.size() > 0) {
            changedValues.append(" Primary groups changed to " + groupId + " for users:");
            for (String userId : primaryGroupchanged) {
                changedValues.append(userId + ",");
            }
            changedValues.setLength(changedValues.length() - 1);
        }

        ModifyGroupEvent event = new ModifyGroupEvent(EventType.EDIT_GROUP, executorUserId, groupId,
                changedValues.toString());
        return listCoherentEvents(event, null);
    }

    /**
     * As with user deletion, the changed values are null and the log line carries only the action
     * and the information.
     */
    public static List<Event> createDeleteGroupEvents(String executorUserId, String editedGroupId) {
        ModifyGroupEvent event = new ModifyGroupEvent(EventType.DELETE_GROUP, executorUserId, editedGroupId, null);
        return listCoherentEvents(event, null);
    }

    /**
     * Holds only the labels that the group overload of getChangedValues looks up.
     */
    private static Map<String, String> getEditGroupLabels() {
        Map<String, String> map = new HashMap<String, String>();
        UserEventFactory.putLocalizedMessage(map, "PREFERENCES_SETTINGS_TIMEZONE");
        UserEventFactory.putLocalizedMessage(map, "GROUPEDIT_LOCATION_ENABLED");
        UserEventFactory.putLocalizedMessage(map, "GROUPEDIT_STARTPAGE");
		UserEventFactory.putLocalizedMessage(map, "GROUPEDIT_VIEWERVERSION");
        return map;
    }

    /**
     * oldGroupEditData and newGroupEditData are dereferenced in the guard, so only their group
     * info may be null. A null label map or group info yields "".
     */
    private static String getChangedValues(Map<String, String> labels, GroupEditData oldGroupEditData,
                                           GroupEditData newGroupEditData, String rightChanges) {

        if (labels == null || oldGroupEditData.getGroupInfo() == null || newGroupEditData.getGroupInfo() == null) {
            System.err.println("Label or Group is null!");
            return "";
        }
        StringBuilder sb = new StringBuilder();

        if (isValueChanged(oldGroupEditData.getGroupInfo().getTimezone(), newGroupEditData.getGroupInfo().getTimezone())) {
            appendChangedValue(sb, labels.get("PREFERENCES_SETTINGS_TIMEZONE"),
                    oldGroupEditData.getGroupInfo().getTimezone(), newGroupEditData.getGroupInfo().getTimezone());
        }

        // The right fragment sits between the timezone and the location setting in the output.
        if (rightChanges != null) {
            sb.append(rightChanges);
        }

        // Location need is compared by enum name, so both group infos must return a non-null
        // value.
        if (isValueChanged(oldGroupEditData.getGroupInfo().getLocationNeeded().name(),
                newGroupEditData.getGroupInfo().getLocationNeeded().name())) {
            appendChangedValue(sb, labels.get("GROUPEDIT_LOCATION_ENABLED"),
                    oldGroupEditData.getGroupInfo().getLocationNeeded().name(), newGroupEditData.getGroupInfo().getLocationNeeded().name());
        }

        if (isValueChanged(oldGroupEditData.getGroupInfo().getDefaultStartPage(),
                newGroupEditData.getGroupInfo().getDefaultStartPage())) {
            appendChangedValue(sb, labels.get("GROUPEDIT_STARTPAGE"),
                    oldGroupEditData.getGroupInfo().getDefaultStartPage(), newGroupEditData.getGroupInfo().getDefaultStartPage());
        }
		// The viewer version is read from the edit data itself, not from the group info.
		if (isValueChanged(oldGroupEditData.getViewerVersion(), newGroupEditData.getViewerVersion())) {
			appendChangedValue(sb, labels.get("GROUPEDIT_VIEWERVERSION"),
					oldGroupEditData.getViewerVersion(),
					newGroupEditData.getViewerVersion());
		}
        return sb.toString();
    }

    /**
     * Produces the same three-event sequence as the user variant. The group is used only when the
     * event is ADD_GROUP.
     */
    private static List<Event> listCoherentEvents(ModifyGroupEvent event, Group group) {
        List<Event> eventList = new ArrayList<Event>();
        eventList.add(event);
        eventList.add(event.createPassiveEvent());
        eventList.add(createLogToFileEvent(event, group));
        return eventList;
    }

    /**
     * Only ADD_GROUP dereferences group, which is why the other group factories can pass null. The
     * prefix, source name and priority match the user log event.
     */
    private static LogToFileEvent createLogToFileEvent(ModifyGroupEvent event, Group group) {
        StringBuilder message = new StringBuilder(" Action:\"" + event.getAction() + "\" Information:\""
                + event.getInformation() + "\"");
        switch (event.getType()) {
            case ADD_GROUP:
                message.append(" Rights:" + getRightsString(group.getAccessList().getAllowedRights(), group.getAccessList().getRestrictedRights()));
                break;
            case EDIT_GROUP:
                message.append(" Changed values:" + event.getChangedValues());
                break;
        }

        LogToFileEvent logToFileEvent = new LogToFileEvent("UserManager", LogPriorities.INFO);
        logToFileEvent.addMessage(OperLogEntry.LEVEL.ADMIN.getName() + message.toString());
        return logToFileEvent;
    }

    /**
     * Null-safe comparison: both null gives false, null to "x" gives true, "x" to null gives true,
     * and equal strings give false.
     */
    private static boolean isValueChanged(String oldValue, String newValue) {
        return (oldValue == null && newValue != null) || (oldValue != null && !oldValue.equals(newValue));
    }

    /**
     * appendChangedValue(sb, "Email", "a", "b") appends ` Email:="a"->"b"`. A null label or value
     * prints as null.
     */
    private static void appendChangedValue(StringBuilder sb, String fieldName, String oldValue, String newValue) {
        sb.append(" " + fieldName + ":=\"" + oldValue + "\"->\"" + newValue + "\"");
    }

    /**
     * The key is the message code itself, so getChangedValues looks labels up by the same codes it
     * passes here.
     */
    private static void putLocalizedMessage(Map<String, String> map, String messageCode) {
        map.put(messageCode, LocalizedMessage.getSimpleMessage(messageCode));
    }


    /**
     * The only joiner here that accepts a null set; it returns "" for it.
     */
    private static String getGroupsString(Set<Group> groups) {
        if (groups == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (Group group : groups) {
            sb.append(group.getId() + ",");
        }
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }

        return sb.toString();
    }


    /**
     * Allowed [r1,r2] and an empty restricted array give ` Allowed:r1,r2`, and two empty arrays
     * give "". Both arrays must be non-null.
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
     * Renders a right diff as one ` Rights:` header followed by one segment per right. Removed
     * rights show their old access going to DONTCARE, added rights go from DONTCARE to ALLOW or
     * RESTRICT, and changed rights flip between RESTRICT and ALLOW.
     */
    private static String getRightChanges(AccessList oldAccess, Map<String, Boolean> newRightsMap, Set<String> removed,
                                          Set<String> added, Set<Map.Entry<String, Boolean>> changed) {
        StringBuilder sb = new StringBuilder();
        // The header is written once when any of the three sets is non-empty. Added {X} with X
        // mapped to true gives ` Rights: X:="DONTCARE"->"ALLOW"`.
        if (removed.size() > 0 || added.size() > 0 || changed.size() > 0) {
            sb.append(" Rights:");
        }
        if (removed != null && removed.size() > 0) {
            // The registrar turns each right key into the Right object that the old access list is
            // queried with.
            RightRegistrar rrr = new RightRegistrar();
            for (String rightKey : removed) {
                // TODO Change 'Unknown' to 'Not specified' message for localization if needed.
                String oldRightValue = "Unknown";
                try {
                    // When the right is not found, the stack trace is printed and the old value
                    // stays "Unknown", so the remaining rights are still logged.
                    oldRightValue = oldAccess.getAccess(rrr.getRight(rightKey)).name();
                } catch (NotFoundException e) {
                    e.printStackTrace();
                }
                appendChangedValue(sb, rightKey, oldRightValue, Access.DONTCARE.name());
            }
        }
        if (added != null && added.size() > 0) {
            for (String rightKey : added) {
                // The Boolean is unboxed directly, so a key absent from newRightsMap fails here.
                // True means allowed and false means restricted.
                if (newRightsMap.get(rightKey)) {
                    appendChangedValue(sb, rightKey, Access.DONTCARE.name(), Access.ALLOW.name());
                } else {
                    appendChangedValue(sb, rightKey, Access.DONTCARE.name(), Access.RESTRICT.name());
                }
            }
        }
        if (changed != null && changed.size() > 0) {
            for (Map.Entry<String, Boolean> rightEntry : changed) {
                // The entry value is the new state: true means the right moved from RESTRICT to
                // ALLOW, false the reverse.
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
