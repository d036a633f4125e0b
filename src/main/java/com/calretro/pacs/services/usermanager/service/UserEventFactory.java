/*
 * Turns user and group management actions into ModifyUserEvent and ModifyGroupEvent objects, each
 * tagged with one fixed source identifier and carrying readable text about what changed. Each
 * public create method first obtains an event from a static factory on the event class, then
 * appends text built by private helpers that join ids into comma-separated lists. Edit methods
 * compare old and new edit data field by field through the two setChangedValues overloads. They
 * then append a rights diff, which getRightChanges builds from the removed, added and changed sets
 * that UserToolbox computes. All members are static and the only shared state is the identifier
 * constant, so the only ordering that matters is the order in which each method appends text to
 * its own event.
 */
package com.calretro.pacs.services.usermanager.service;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.EditPreferences;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.GroupMemberUser;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupEditData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupMembersData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditData;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.session.right.Access;
import com.calretro.pacs.modules.gwt.session.right.AccessList;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyGroupEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyUserEvent;
import com.calretro.pacs.services.usermanager.service.internal.RightRegistrar;
import com.calretro.pacs.services.usermanager.service.internal.UserToolbox;
import com.calretro.pacs.toolbox.DiffResult;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.MapDiffResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UserEventFactory {
    /**
     * Passed as the first argument to every event factory call in this class, so all events
     * produced here carry the same source tag.
     */
    private static final String LOG_IDENTIFICATION = "UserManager";

    /**
     * Renders the lock flag as "yes" or "no"; used both for the lock marker on new users and for
     * the old and new lock values on edits, so both paths log the same wording.
     */
    private static String lockedLogValue(boolean locked) {
        return locked ? "yes" : "no";
    }

    /**
     * Builds an add-user event whose single text entry summarises the new account. For groups
     * G1,G2, effective right R1, forced allowed R2 and forced restricted R3 the text is
     * "Groups:G1,G2 Effective rights:R1 Forced rights: Allowed:R2 Restricted:R3", with ids in set
     * or array order, followed by " Locked=yes" only when the user is locked. An unlocked user
     * gets no lock marker at all, never "Locked=no".
     */
    public static ModifyUserEvent createAddUserEvents(String executorUserId, String sessionId, UserInfo userInfo) {
        StringBuilder sb = new StringBuilder();
        sb.append("Groups:" + getGroupsString(userInfo.getGroups()));
        sb.append(" Effective rights:" + getRightList(userInfo.getEffectiveRights().getAllowedRights()));
        sb.append(" Forced rights:" + getRightsString(userInfo.getForcedRights().getAllowedRights(),
                userInfo.getForcedRights().getRestrictedRights()));
        if (userInfo.isUserLocked()) {
            sb.append(" Locked=" + lockedLogValue(true));
        }
        // The account type is given only to the add event; the edit, password and delete events
        // are created with the user id alone.
        ModifyUserEvent event = ModifyUserEvent.createAddUserEvent(LOG_IDENTIFICATION, executorUserId, sessionId,
                userInfo.getUserId(), userInfo.getAccountType());
        event.appendChangedValueText(sb.toString());
        return event;
    }

    /**
     * Builds an edit-user event from an old and a new snapshot. Group membership changes come from
     * UserToolbox.getUserGroupChanges applied to the new user info only; the group line then lists
     * the old groups followed by the changes, e.g. "Groups:G1,G2 Removed:G1 Added:G3". Field-level
     * changes are appended by setChangedValues and the rights diff, if any, comes last, so the
     * event text follows that order.
     */
    public static ModifyUserEvent createEditUserEvents(String executorUserId, String sessionId,
                                                       UserEditData oldUserEditData,
                                                       UserEditData newUserEditData) {
        UserInfo oldUserInfo = oldUserEditData.getUserInfo();
        UserInfo newUserInfo = newUserEditData.getUserInfo();
        DiffResult<String> groupChanges = UserToolbox.getUserGroupChanges(newUserInfo);
        String groupChangesString = null;

        // Either a non-empty removed set or a non-empty added set is enough; when both are null or
        // empty, groupChangesString stays null and setChangedValues logs no group line.
        if ((groupChanges.getRemoved() != null && groupChanges.getRemoved().size() != 0) ||
                groupChanges.getAdded() != null && groupChanges.getAdded().size() != 0) {
            String groups = getGroupList(oldUserInfo.getGroups());
            groupChangesString = "Groups:" + groups + getGroupChanges(groupChanges.getRemoved(),
                    groupChanges.getAdded());
        }

        ModifyUserEvent event = ModifyUserEvent.createEditUserEvent(LOG_IDENTIFICATION, executorUserId, sessionId,
                oldUserInfo.getUserId());
        // Both maps start empty and are handed to getUserRightChanges; getRightChanges later looks
        // up each added right key in newUserRightsMap and unboxes the result, so it relies on that
        // call having filled the map with an entry for every added key.
        Map<String, Boolean> oldUserRightsMap = new HashMap<>();
        Map<String, Boolean> newUserRightsMap = new HashMap<>();
        MapDiffResult<String, Boolean> rightChanges = UserToolbox.getUserRightChanges(newUserInfo, oldUserRightsMap,
                newUserRightsMap);
        setChangedValues(event, oldUserEditData, newUserEditData, groupChangesString);
        // The old user's forced rights are the baseline for removed rights, whose old access is
        // read from this list, while added and changed rights are described from the new map and
        // the change set. A null result means no right changed and nothing is appended.
        String rightChangesText = getRightChanges(oldUserInfo.getForcedRights(), newUserRightsMap,
                rightChanges.getRemoved(), rightChanges.getAdded(), rightChanges.getChanged());
        if (rightChangesText != null) {
            event.appendChangedValueText(rightChangesText);
        }

        return event;
    }

    /**
     * Logs a membership change of one user by at most one removed and one added group, given as
     * ids, each of which may be null. The text lists the groups held in userInfo followed by the
     * changes: groups A,B with removed A and added C give "Groups:A,B Removed:A Added:C"; with
     * both ids null it is just "Groups:A,B".
     */
    public static ModifyUserEvent createUserGroupMemberEvents(String executorUserId, String sessionId,
                                                              UserInfo userInfo,
                                                              String removedGroupId, String addedGroupId,
                                                              String newPrimaryGroupId) {
        Set<String> removed = new HashSet<>();
        Set<String> added = new HashSet<>();

        if (removedGroupId != null) {
            removed.add(removedGroupId);
        }

        if (addedGroupId != null) {
            added.add(addedGroupId);
        }

        ModifyUserEvent event = ModifyUserEvent.createEditUserEvent(LOG_IDENTIFICATION, executorUserId, sessionId,
                userInfo.getUserId());
        event.appendChangedValueText("Groups:" + getGroupList(userInfo.getGroups()) +
                getGroupChanges(removed, added));

        if (newPrimaryGroupId != null) {
            if (isValueChanged(userInfo.getPrimaryGroup().getId(), newPrimaryGroupId)) {
                event.appendChangedValue(ChangedValueKey.USEREDIT_PRIMARYGROUP, userInfo.getPrimaryGroup().getId(),
                        newPrimaryGroupId);
            }
        }

        return event;
    }

    /**
     * Password changes carry no changed-value text; the event holds only who changed whose
     * password, in which session.
     */
    public static ModifyUserEvent createChangeUserPasswordEvents(String executorUserId, String sessionId, String editedUserId) {
        ModifyUserEvent event = ModifyUserEvent.createChangePWEvent(LOG_IDENTIFICATION, executorUserId, sessionId,
                editedUserId);
        return event;
    }

    /**
     * Like the password event, the delete event records only executor, session and the deleted
     * user id, with no details of the removed account.
     */
    public static ModifyUserEvent createDeleteUserEvents(String executorUserId, String sessionId, String editedUserId) {
        ModifyUserEvent event = ModifyUserEvent.createDeleteUserEvent(LOG_IDENTIFICATION, executorUserId, sessionId,
                editedUserId);
        return event;
    }

    /**
     * Joins the ids of the given rights with commas in set iteration order and cuts the trailing
     * comma; rights R1 and R2 give "R1,R2". A null or empty set returns "" early, which also keeps
     * setLength from being called with a negative length on an empty builder.
     */
    private static String getRightList(Set<Right> rights) {
        if (rights == null || rights.size() == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (Right right : rights) {
            sb.append(right.getId() + ",");
        }
        // Each loop pass appends exactly one comma, so shortening by one removes only the last
        // separator.
        sb.setLength(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Same comma joining as getRightList, but over group ids; null or empty gives "".
     */
    private static String getGroupList(Set<Group> groups) {
        if (groups == null || groups.size() == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (Group group : groups) {
            sb.append(group.getId() + ",");
        }
        sb.setLength(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Builds the suffix that follows a group list: a " Removed:" and an " Added:" section, each
     * present only when its set is non-null and non-empty, and each starting with a space so it
     * can be appended directly. Removed {A} and added {C,D} give " Removed:A Added:C,D" (ids in
     * set order); two empty sets give "".
     */
    private static String getGroupChanges(Set<String> removed, Set<String> added) {
        StringBuilder sb = new StringBuilder();

        if (removed != null && removed.size() > 0) {
            sb.append(" Removed:");

            for (String groupId : removed) {
                sb.append(groupId + ",");
            }

            // The section is non-empty here, so at least one trailing comma exists to drop.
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
     * Public so callers can log personal-detail edits on any LogToFileEvent. Each of the eight
     * compared fields adds one keyed entry with old and new value only when isValueChanged reports
     * a difference; unchanged fields leave no trace in the event.
     */
    public static void setPersonalChanges(LogToFileEvent event, UserInfo oldUserInfo, UserInfo newUserInfo) {
        if (isValueChanged(oldUserInfo.getFullName(), newUserInfo.getFullName())) {
            event.appendChangedValue(ChangedValueKey.USEREDIT_USERNAME, oldUserInfo.getFullName(),
                    newUserInfo.getFullName());
        }

        if (isValueChanged(oldUserInfo.getRadiologistId(), newUserInfo.getRadiologistId())) {
            event.appendChangedValue(ChangedValueKey.USEREDIT_RADIOLOGISTID, oldUserInfo.getRadiologistId(),
                    newUserInfo.getRadiologistId());
        }

        if (isValueChanged(oldUserInfo.getEmail1(), newUserInfo.getEmail1())) {
            event.appendChangedValue(ChangedValueKey.USEREDIT_EMAIL1, oldUserInfo.getEmail1(),
                    newUserInfo.getEmail1());
        }

        if (isValueChanged(oldUserInfo.getEmail2(), newUserInfo.getEmail2())) {
            event.appendChangedValue(ChangedValueKey.USEREDIT_EMAIL2, oldUserInfo.getEmail2(),
                    newUserInfo.getEmail2());
        }

        if (isValueChanged(oldUserInfo.getEmail3(), newUserInfo.getEmail3())) {
            event.appendChangedValue(ChangedValueKey.USEREDIT_EMAIL3, oldUserInfo.getEmail3(),
                    newUserInfo.getEmail3());
        }

        if (isValueChanged(oldUserInfo.getAddress(), newUserInfo.getAddress())) {
            event.appendChangedValue(ChangedValueKey.USEREDIT_ADDRESS, oldUserInfo.getAddress(),
                    newUserInfo.getAddress());
        }

        if (isValueChanged(oldUserInfo.getPhone1(), newUserInfo.getPhone1())) {
            event.appendChangedValue(ChangedValueKey.USEREDIT_PHONE1, oldUserInfo.getPhone1(),
                    newUserInfo.getPhone1());
        }

        if (isValueChanged(oldUserInfo.getPhone2(), newUserInfo.getPhone2())) {
            event.appendChangedValue(ChangedValueKey.USEREDIT_PHONE2, oldUserInfo.getPhone2(),
                    newUserInfo.getPhone2());
        }
    }

    /**
     * Appends each detected user-field change in a fixed order: personal details, the prepared
     * group line, primary group, authentication agent, password policy fields, server restriction,
     * forward targets, location requirement, note, lock state and, when new preferences exist, the
     * preference values. If either UserInfo is missing it writes a message to standard error and
     * returns, so neither field entries nor the group line are logged.
     */
    private static void setChangedValues(LogToFileEvent event,
                                         UserEditData oldUserEditData, UserEditData newUserEditData,
                                         String groupChanges) {
        UserInfo oldUserInfo = oldUserEditData.getUserInfo();
        UserInfo newUserInfo = newUserEditData.getUserInfo();
        EditPreferences oldUserPreferences = oldUserEditData.getUserPreferences();
        EditPreferences newUserPreferences = newUserEditData.getUserPreferences();


        if (oldUserInfo == null || newUserInfo == null) {
            System.err.println("UserInfo is null!");
            return;
        }

        setPersonalChanges(event, oldUserInfo, newUserInfo);

        if (groupChanges != null) {
            event.appendChangedValueText(groupChanges);
        }

        // Primary group and password policy values are compared through their id or name, so
        // getPrimaryGroup, getUserPwExpire and getUserPwRev must return non-null objects on both
        // sides.
        if (isValueChanged(oldUserInfo.getPrimaryGroup().getId(), newUserInfo.getPrimaryGroup().getId())) {
            event.appendChangedValue(ChangedValueKey.USEREDIT_PRIMARYGROUP, oldUserInfo.getPrimaryGroup().getId(),
                    newUserInfo.getPrimaryGroup().getId());
        }
        if (isValueChanged(oldUserInfo.getAuthAgent(), newUserInfo.getAuthAgent())) {
            event.appendChangedValue(ChangedValueKey.PREFERENCE_AUTHAGENT, oldUserInfo.getAuthAgent(),
                    newUserInfo.getAuthAgent());
        }

        if (isValueChanged(oldUserInfo.getUserPwExpire().getName(), newUserInfo.getUserPwExpire().getName())) {
            event.appendChangedValue(ChangedValueKey.USEREDIT_PASSWORDEXPIRE,
                    oldUserInfo.getUserPwExpire().getName(), newUserInfo.getUserPwExpire().getName());
        }

        // The expiry day count is turned into text so it can go through the same string comparison
        // and logging as the other fields; 30 and 45 are logged as "30" and "45".
        String oldPwExpDays = String.valueOf(oldUserInfo.getUserPwDay());
        String newPwExpDays = String.valueOf(newUserInfo.getUserPwDay());
        if (isValueChanged(oldPwExpDays, newPwExpDays)) {
            event.appendChangedValue(ChangedValueKey.USEREDIT_PASSWORDEXPDAYS, oldPwExpDays,
                    newPwExpDays);
        }

        if (isValueChanged(oldUserInfo.getUserPwRev().getName(), newUserInfo.getUserPwRev().getName())) {
            event.appendChangedValue(ChangedValueKey.USEREDIT_PASSWORDREVALIDATEDBY,
                    oldUserInfo.getUserPwRev().getName(), newUserInfo.getUserPwRev().getName());
        }

        // Boolean flags are compared directly; the password-change flag is logged as "true" or
        // "false", while the lock flag below uses the yes/no wording of lockedLogValue.
        if (oldUserInfo.isUserPwCha() != newUserInfo.isUserPwCha()) {
            event.appendChangedValue(ChangedValueKey.USEREDIT_PASSWORDCHANGE,
                    String.valueOf(oldUserInfo.isUserPwCha()), String.valueOf(newUserInfo.isUserPwCha()));
        }

        if (isValueChanged(oldUserInfo.getRestrictServer(), newUserInfo.getRestrictServer())) {
            event.appendChangedValue(ChangedValueKey.USEREDIT_ACCESSIBLESERVER,
                    oldUserInfo.getRestrictServer(), newUserInfo.getRestrictServer());
        }

        if (isValueChanged(oldUserInfo.getUserForwardDev(), newUserInfo.getUserForwardDev())) {
            event.appendChangedValue(ChangedValueKey.USEREDIT_FORWARDTARGETS, oldUserInfo.getUserForwardDev(),
                    newUserInfo.getUserForwardDev());
        }

        // Enum values are compared and logged by their constant name.
        if (isValueChanged(oldUserInfo.getUserLocNeeded().name(), newUserInfo.getUserLocNeeded().name())) {
            event.appendChangedValue(ChangedValueKey.USEREDIT_LOCATIONENABLED,
                    oldUserInfo.getUserLocNeeded().name(), newUserInfo.getUserLocNeeded().name());
        }

        if (isValueChanged(oldUserInfo.getUserNote(), newUserInfo.getUserNote())) {
            event.appendChangedValue(ChangedValueKey.USEREDIT_NOTE, oldUserInfo.getUserNote(),
                    newUserInfo.getUserNote());
        }

        if (oldUserInfo.isUserLocked() != newUserInfo.isUserLocked()) {
            event.appendChangedValue(ChangedValueKey.USEREDIT_LOCKED, lockedLogValue(oldUserInfo.isUserLocked()),
                    lockedLogValue(newUserInfo.isUserLocked()));
        }

        // Only the new preferences are tested for null; when they are present the old preferences
        // are read as well, so a caller passing new preferences must also pass old ones. Each of
        // the fifteen preference values is handed with its key to LogToolbox.appendIfChangedValue.
        if (newUserPreferences != null) {
            LogToolbox.appendIfChangedValue(event, ChangedValueKey.PREFERENCE_TIMEZONE,
                    oldUserPreferences.getTimezone().getValue(), newUserPreferences.getTimezone().getValue());
            LogToolbox.appendIfChangedValue(event, ChangedValueKey.PREFERENCE_LANGUAGE,
                    oldUserPreferences.getLanguage().getValue(), newUserPreferences.getLanguage().getValue());
            LogToolbox.appendIfChangedValue(event, ChangedValueKey.PREFERENCE_THEME,
                    oldUserPreferences.getTheme().getValue(), newUserPreferences.getTheme().getValue());
            LogToolbox.appendIfChangedValue(event, ChangedValueKey.PREFERENCE_STARTPAGE,
                    oldUserPreferences.getDefaultPage().getValue(), newUserPreferences.getDefaultPage().getValue());
            LogToolbox.appendIfChangedValue(event, ChangedValueKey.PREFERENCE_LOGOUTCONFIRM,
                    oldUserPreferences.getLogoutConfirm().getValue(),
                    newUserPreferences.getLogoutConfirm().getValue());
            LogToolbox.appendIfChangedValue(event, ChangedValueKey.PREFERENCE_THUMBNAILSIZE,
                    oldUserPreferences.getThumbnail().getValue(), newUserPreferences.getThumbnail().getValue());
            LogToolbox.appendIfChangedValue(event, ChangedValueKey.PREFERENCE_ANIMATIONS,
                    oldUserPreferences.getAnimation().getValue(), newUserPreferences.getAnimation().getValue());
            LogToolbox.appendIfChangedValue(event, ChangedValueKey.PREFERENCE_WLAUTOREFRESH,
                    oldUserPreferences.getWorklistAutoRefresh().getValue(),
                    newUserPreferences.getWorklistAutoRefresh().getValue());
            LogToolbox.appendIfChangedValue(event, ChangedValueKey.PREFERENCE_WLPOLLTIME,
                    oldUserPreferences.getWorklistRefreshPeriod().getValue(),
                    newUserPreferences.getWorklistRefreshPeriod().getValue());
            LogToolbox.appendIfChangedValue(event, ChangedValueKey.PREFERENCE_AUTOOPEN,
                    oldUserPreferences.getAutoOpen().getValue(), newUserPreferences.getAutoOpen().getValue());
            LogToolbox.appendIfChangedValue(event, ChangedValueKey.PREFERENCE_VIEWERVERSION,
                    oldUserPreferences.getViewerVersion().getValue(),
                    newUserPreferences.getViewerVersion().getValue());
            LogToolbox.appendIfChangedValue(event, ChangedValueKey.PREFERENCE_WEBVIEWERTYPE,
                    oldUserPreferences.getWebViewerType().getValue(),
                    newUserPreferences.getWebViewerType().getValue());
            LogToolbox.appendIfChangedValue(event, ChangedValueKey.PREFERENCE_REPORT_SHOW_RADIOLOGIST,
                    oldUserPreferences.getShowRadiologist().getValue(),
                    newUserPreferences.getShowRadiologist().getValue());
            LogToolbox.appendIfChangedValue(event, ChangedValueKey.PREFERENCE_REPORT_SHOW_TRANSCRIBER,
                    oldUserPreferences.getShowTranscriber().getValue(),
                    newUserPreferences.getShowTranscriber().getValue());
            LogToolbox.appendIfChangedValue(event, ChangedValueKey.PREFERENCE_REPORT_KEY_IMAGE_SIZE,
                    oldUserPreferences.getKeyImageSize().getValue(),
                    newUserPreferences.getKeyImageSize().getValue());
        }
    }

    /**
     * Builds an add-group event whose text lists the group's access list: allowed R1,R2 and
     * restricted R3 give "Rights: Allowed:R1,R2 Restricted:R3", and a group with neither gives
     * just "Rights:". Both arrays must be non-null because their length is read.
     */
    public static ModifyGroupEvent createAddGroupEvents(String executorUserId, String sessionId,
                                                        GroupEditData newGroupEditData) {
        String changedValues = "Rights:" + getRightsString(newGroupEditData.getGroup().getAccessList()
                .getAllowedRights(), newGroupEditData.getGroup().getAccessList().getRestrictedRights());

        ModifyGroupEvent event = ModifyGroupEvent.createAddGroupEvent(LOG_IDENTIFICATION, executorUserId, sessionId,
                newGroupEditData.getGroup().getId());
        event.appendChangedValueText(changedValues);
        return event;
    }

    /**
     * Builds an edit-group event keyed by the old group id. As with users, two empty maps are
     * passed to UserToolbox.getGroupRightChanges together with the new group; group-field changes
     * are appended first and the rights diff, if any, last, with the old group's access list as
     * baseline for removed rights.
     */
    public static ModifyGroupEvent createEditGroupEvents(String executorUserId, String sessionId,
                                                         GroupEditData oldGroupEditData, GroupEditData newGroupEditData) {
        ModifyGroupEvent event = ModifyGroupEvent.createEditGroupEvent(LOG_IDENTIFICATION, executorUserId, sessionId,
                oldGroupEditData.getGroup().getId());
        Map<String, Boolean> oldGroupRightsMap = new HashMap<>();
        Map<String, Boolean> newGroupRightsMap = new HashMap<>();
        MapDiffResult<String, Boolean> rightChangesMap =
                UserToolbox.getGroupRightChanges(newGroupEditData.getGroup(), oldGroupRightsMap, newGroupRightsMap);
        setChangedValues(event, oldGroupEditData, newGroupEditData);

        String rightChangesText = getRightChanges(oldGroupEditData.getGroup().getAccessList(), newGroupRightsMap,
                rightChangesMap.getRemoved(), rightChangesMap.getAdded(), rightChangesMap.getChanged());
        if (rightChangesText != null) {
            event.appendChangedValueText(rightChangesText);
        }

        return event;
    }

    /**
     * Builds an edit-group event for membership changes of the group named in groupMembers. Up to
     * three sections are written, each only when its list is non-empty: removed users, added
     * users, and users whose primary group was set to this group. Removed u1 and added u2,u3 give
     * " Users removed:u1 Users added:u2,u3". The removed, added and changed lists must be non-null
     * since their size is read.
     */
    public static ModifyGroupEvent createEditGroupMembersEvents(String executorUserId, String sessionId,
                                                               GroupMembersData groupMembers) {
        StringBuilder changedValues = new StringBuilder();

        if (groupMembers.getRemoved().size() > 0) {
            changedValues.append(" Users removed:");
            for (GroupMemberUser user : groupMembers.getRemoved()) {
                changedValues.append(user.getId() + ",");
            }
            changedValues.setLength(changedValues.length() - 1);
        }

        if (groupMembers.getAdded().size() > 0) {
            changedValues.append(" Users added:");
            for (GroupMemberUser user : groupMembers.getAdded()) {
                changedValues.append(user.getId() + ",");
            }
            changedValues.setLength(changedValues.length() - 1);
        }

        if (groupMembers.getChanged().size() > 0) {
            changedValues.append(" Primary groups changed to " + groupMembers.getGroupId() + " for users:");
            for (GroupMemberUser user : groupMembers.getChanged()) {
                changedValues.append(user.getId() + ",");
            }
            changedValues.setLength(changedValues.length() - 1);
        }

        // The event is created after the text is complete; with no membership change at all an
        // empty string is appended.
        ModifyGroupEvent event = ModifyGroupEvent.createEditGroupEvent(LOG_IDENTIFICATION, executorUserId, sessionId,
                groupMembers.getGroupId());
        event.appendChangedValueText(changedValues.toString());
        return event;
    }

    /**
     * Compares six group-level values, namely the timezone, start page, viewer version and web
     * viewer type preferences plus the group's location requirement and authentication agent,
     * handing each old/new pair with its key to LogToolbox.appendIfChangedValue. If either edit
     * data is null it writes to standard error and returns without logging anything;
     * getPreferences and getGroup must be non-null on both sides.
     */
    private static void setChangedValues(LogToFileEvent event, GroupEditData oldGroupEditData,
                                         GroupEditData newGroupEditData) {
        if (oldGroupEditData == null || newGroupEditData == null) {
            System.err.println("Group is null!");
            return;
        }

        LogToolbox.appendIfChangedValue(event, ChangedValueKey.PREFERENCE_TIMEZONE,
                oldGroupEditData.getPreferences().getTimezone().getValue(),
                newGroupEditData.getPreferences().getTimezone().getValue());

        // The location requirement is an enum and is compared and logged by its constant name.
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.GROUPEDIT_LOCATIONENABLED,
                oldGroupEditData.getGroup().getLocationNeeded().name(),
                newGroupEditData.getGroup().getLocationNeeded().name());

        LogToolbox.appendIfChangedValue(event, ChangedValueKey.PREFERENCE_STARTPAGE,
                oldGroupEditData.getPreferences().getDefaultPage().getValue(),
                newGroupEditData.getPreferences().getDefaultPage().getValue());

        LogToolbox.appendIfChangedValue(event, ChangedValueKey.PREFERENCE_VIEWERVERSION,
                oldGroupEditData.getPreferences().getViewerVersion().getValue(),
                newGroupEditData.getPreferences().getViewerVersion().getValue());

        LogToolbox.appendIfChangedValue(event, ChangedValueKey.PREFERENCE_WEBVIEWERTYPE,
                oldGroupEditData.getPreferences().getWebViewerType().getValue(),
                newGroupEditData.getPreferences().getWebViewerType().getValue());

        LogToolbox.appendIfChangedValue(event, ChangedValueKey.PREFERENCE_AUTHAGENT,
                oldGroupEditData.getGroup().getAuthAgent(),
                newGroupEditData.getGroup().getAuthAgent());
    }

    /**
     * All plain string comparisons in this class go through this wrapper, so how nulls and equal
     * values are treated is decided in one place by LogToolbox.isValueChanged.
     */
    private static boolean isValueChanged(String oldValue, String newValue) {
        return LogToolbox.isValueChanged(oldValue, newValue);
    }

    /**
     * Same joining as getGroupList, written with an explicit iterator; used only by the add-user
     * summary.
     */
    private static String getGroupsString(Set<Group> groups) {
        if (groups == null || groups.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (Iterator<Group> it = groups.iterator(); it.hasNext(); ) {
            sb.append(it.next().getId() + ",");
        }
        sb.setLength(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Renders an access list as " Allowed:" and " Restricted:" sections, each present only when
     * its array has entries and each starting with a space; allowed R1 and restricted R2,R3 give "
     * Allowed:R1 Restricted:R2,R3", and two empty arrays give "".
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
     * Formats one right transition with a leading space so several can be concatenated; key R1
     * going from A to B gives " R1=A->B".
     */
    private static String getRightChangeString(String rightKey, String oldValue, String newValue) {
        return " " + rightKey + "=" + oldValue + "->" + newValue;
    }

    /**
     * Describes right changes as transitions between three access states. Removed keys go from
     * their old access in oldAccess to DONTCARE; added keys go from DONTCARE to ALLOW when
     * newRightsMap holds true for them and to RESTRICT when it holds false. Changed entries go to
     * ALLOW when true and to RESTRICT when false. The result is "Rights:" followed by all
     * transitions, or null when there were none.
     */
    private static String getRightChanges(AccessList oldAccess,
                                          Map<String, Boolean> newRightsMap,
                                          Set<String> removed,
                                          Set<String> added,
                                          Set<Map.Entry<String, Boolean>> changed) {
        StringBuilder sb = new StringBuilder();

        if (removed != null && removed.size() > 0) {
            // The registrar maps a key back to its Right so the old access can be looked up; a key
            // it cannot resolve raises NotFoundException, which is printed and leaves the old
            // value as "Unknown", so one unresolved right does not stop the others from being
            // logged.
            RightRegistrar rrr = RightRegistrar.getInstance();

            for (String rightKey : removed) {
                String oldRightValue = "Unknown";
                try {
                    oldRightValue = oldAccess.getAccess(rrr.getRight(rightKey)).name();
                } catch (NotFoundException e) {
                    e.printStackTrace();
                }
                sb.append(getRightChangeString(rightKey, oldRightValue, Access.DONTCARE.toString()));
            }
        }

        if (added != null && added.size() > 0) {
            for (String rightKey : added) {
                // The Boolean is unboxed directly, so each added key must have an entry in
                // newRightsMap.
                if (newRightsMap.get(rightKey)) {
                    sb.append(getRightChangeString(rightKey, Access.DONTCARE.toString(), Access.ALLOW.toString()));
                } else {
                    sb.append(getRightChangeString(rightKey, Access.DONTCARE.toString(), Access.RESTRICT.toString()));
                }
            }
        }

        if (changed != null && changed.size() > 0) {
            for (Map.Entry<String, Boolean> rightEntry : changed) {
                // The entry's Boolean is the new state: true is logged as RESTRICT to ALLOW, false
                // as ALLOW to RESTRICT, so the old state is always shown as the opposite one and
                // DONTCARE never appears on either side here.
                if (rightEntry.getValue()) {
                    sb.append(getRightChangeString(rightEntry.getKey(), Access.RESTRICT.toString(),
                            Access.ALLOW.toString()));
                } else {
                    sb.append(getRightChangeString(rightEntry.getKey(), Access.ALLOW.toString(),
                            Access.RESTRICT.toString()));
                }
            }
        }

        // Since each transition starts with a space, the text reads like "Rights: R1=...->...
        // R2=...->..."; an empty builder returns null rather than a bare "Rights:" label, and both
        // edit methods then append nothing.
        if (sb.length() > 0) {
            return "Rights:" + sb.toString();
        } else {
            return null;
        }
    }
}
