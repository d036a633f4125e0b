/*
 * Builds the event lists that record an administrator's changes to users and groups. Each public
 * factory builds one ModifyUserEvent or ModifyGroupEvent, and listCoherentEvents returns it with
 * its passive event and a LogToFileEvent, always in that order. For edits, a UserToolbox supplies
 * the group and right differences, getRightChanges turns them into old->new access text, and
 * getChangedValues compares old and new edit data field by field into one changed-values string
 * that the event carries. All methods are static and share no state.
 */
package com.calretro.pacs.services.usermanager.service;

import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupEditData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditData;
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
 * Class to generate user and group related event lists.
 *
 */
public class UserEventFactory
{
    //-------------------------------------------------------------------
    // user create events

    public static List<Event> createAddUserEvents( String executorUserId, UserInfo userInfo )
    {
        // create local variables
        StringBuilder sb = new StringBuilder();

        // build description strings
        sb.append( " Groups:" + getGroupsString( userInfo.getGroups() ) );
        // Effective rights are listed as plain ids with no Allowed/Restricted split, while forced
        // rights below keep that split. Example: effective rights r1 and r2 with forced allowed r3
        // give " Effective rights:r1,r2 Forced rights: Allowed:r3".
        sb.append( " Effective rights:" + getRightList( userInfo.getEffectiveRights().getAllowedRights() ) );
        // getRightsString reads both arrays' length, so the forced rights must supply non-null
        // allowed and restricted arrays. An empty array only leaves out its own part of the text.
        sb.append( " Forced rights:" + getRightsString( userInfo.getForcedRights().getAllowedRights(), userInfo.getForcedRights().getRestrictedRights() ) );

        // The description built above travels as the event's changed values, and
        // createLogToFileEvent appends it as it stands for ADD_USER.
        ModifyUserEvent event = new ModifyUserEvent( EventType.ADD_USER, executorUserId, userInfo.getUserId(), sb.toString() );

        // The userInfo is handed on to the log-event builder together with the event.
        return listCoherentEvents( event, userInfo );
    }

    //-------------------------------------------------------------------
    // user edit events
    /**
     * Create coherent user events in case of changes to users.
     *
     * @param userToolbox The toolbox used to determine group and right changes
     * @param executorUserId The id of the user who performed the action
     * @param oldUserEditData  The original user data before the modification
     * @param newUserEditData  The modified user data
     * @return The list of resulting events of the user edit
     */
    public static List<Event> createEditUserEvents( UserToolbox userToolbox, String executorUserId, UserEditData oldUserEditData, UserEditData newUserEditData )
    {
        // collect data objects of the edit event
        UserInfo oldUserInfo = oldUserEditData.getUserInfo();
        // Both edit data objects must be non-null, since their user info is read here and their
        // preferences are read later in getChangedValues.
        UserInfo newUserInfo = newUserEditData.getUserInfo();

        // get group changes
        DiffResult<String> groupChanges = userToolbox.getUserGroupChanges( newUserInfo );

        // create group change string
        String groupChangesString = "";
        // A group section is written only if at least one group was removed or added. The text
        // keeps the old group list and then the changes, e.g. old g1,g2 with g2 removed and g3
        // added gives " Groups:g1,g2 Removed:g2 Added:g3".
        if( (groupChanges.getRemoved() != null && groupChanges.getRemoved().size() != 0) || (groupChanges.getAdded() != null && groupChanges.getAdded().size() != 0) )
        {
            // get list of current groups
            String groups = getGroupList( oldUserInfo.getGroups() );

            // the string of the group changes
            groupChangesString = " Groups:" + groups + getGroupChanges( groupChanges.getRemoved(), groupChanges.getAdded() );
        }

        // get user right changes
        Map<String, Boolean> newUserRightsMap = new HashMap<String, Boolean>();
        // The map starts empty and is handed to the toolbox. getRightChanges later looks up every
        // added right key in it to choose ALLOW or RESTRICT, so it must hold an entry for each of
        // those keys.
        MapDiffResult<String, Boolean> rightChanges = userToolbox.getUserRightChanges( newUserRightsMap, newUserInfo );

        // create right string
        String rightChangesString = getRightChanges( oldUserInfo.getForcedRights(),
                                                     newUserRightsMap,
                                                     rightChanges.getRemoved(),
                                                     rightChanges.getAdded(),
                                                     rightChanges.getChanged() );

        //create user edit event
        String changedValues = getChangedValues( getEditUserLabels(), oldUserEditData, newUserEditData, groupChangesString, rightChangesString );

        // The event is keyed by the old user id, and its changed values hold the whole diff text,
        // which may be empty if nothing differed.
        ModifyUserEvent event = new ModifyUserEvent( EventType.EDIT_USER, executorUserId, oldUserInfo.getUserId(), changedValues );

        // A null userInfo is passed, so the log text for this event rests only on the event
        // itself.
        return listCoherentEvents( event, null );
    }

    //-------------------------------------------------------------------
    // change user password
    public static List<Event> createChangeUserPasswordEvents( String executorUserId, String editedUserId )
    {
        // No changed values are set, so the log event holds only the action and information parts
        // (the default branch of createLogToFileEvent).
        ModifyUserEvent event = new ModifyUserEvent( EventType.CHANGE_USER_PW, executorUserId, editedUserId, null );

        return listCoherentEvents( event, null );
    }

    //-------------------------------------------------------------------
    // delete user
    public static List<Event> createDeleteUserEvents( String executorUserId, String editedUserId )
    {
        // As with the password change, a null changed-values string means the log gets no
        // type-specific details.
        ModifyUserEvent event = new ModifyUserEvent( EventType.DELETE_USER, executorUserId, editedUserId, null );

        return listCoherentEvents( event, null );
    }

    //-------------------------------------------------------------------
    // private functions
    private static String getRightList( Set<Right> rights )
    {
        // create local variables
        StringBuilder sb = new StringBuilder();

        // concat rights
        for( Right right : rights )
        {
            // Each id is followed by a comma, and the comma after the last id is cut below.
            sb.append( right.getId() + "," );
        }

        // set length to eliminate last comma
        if( sb.length() > 0 )
        {
            // Runs only if at least one id was appended, so an empty set gives "" and not a
            // negative length. Example: ids r1,r2 build "r1,r2," and become "r1,r2".
            sb.setLength( sb.length() - 1 );
        }

        // return created string
        return sb.toString();
    }

    /**
     * Same comma-joining as getRightList, but for group ids. Unlike getGroupsString it has no null
     * check, so the set must be non-null.
     */
    private static String getGroupList( Set<Group> groups )
    {
        // create local variables
        StringBuilder sb = new StringBuilder();

        // concat group ids
        for( Group group : groups )
        {
            // Group ids are joined in the set's iteration order, which the set type determines.
            sb.append( group.getId() + "," );
        }

        // set length to eliminate last comma
        if( sb.length() > 0 )
        {
            // The trim is guarded for the same reason as in getRightList: with no groups the
            // builder is empty.
            sb.setLength( sb.length() - 1 );
        }

        // return created string
        return sb.toString();
    }

    //-------------------------------------------------------------------
    // helper function to create a complete list of events regarding a user CRUD operation
    private static List<Event> listCoherentEvents( ModifyUserEvent event, UserInfo userInfo )
    {
        // create local variables
        List<Event> eventList = new ArrayList<Event>();

        // The active event comes first, then its passive counterpart, then the log event. Callers
        // receive this fixed three-element order.
        eventList.add( event );

        // create related passive event
        eventList.add( event.createPassiveEvent() );

        // The log event reads the event's action, information, type and changed values, so the
        // event must be fully built before this call.
        eventList.add( createLogToFileEvent( event, userInfo ) );

        return eventList;
    }

    //-------------------------------------------------------------------
    // helper function to create a map which contains the labels with the user edit fields
    private static Map<String, String> getEditUserLabels()
    {
        // Maps each message code to its localized text, which getChangedValues uses as the field
        // label in the diff string.
        Map<String, String> map = new HashMap<String, String>();

        putLocalizedMessage( map, "USEREDIT_USERNAME" );
        putLocalizedMessage( map, "USEREDIT_RADIOLOGISTID" );
        putLocalizedMessage( map, "USEREDIT_EMAIL" );
        putLocalizedMessage( map, "USEREDIT_ADDRESS" );
        putLocalizedMessage( map, "USEREDIT_PHONE" );
        putLocalizedMessage( map, "USEREDIT_GROUPS" );
        putLocalizedMessage( map, "GROUPEDIT_RIGHTS" );
        putLocalizedMessage( map, "USEREDIT_PASSWORD" );
        putLocalizedMessage( map, "USEREDIT_PASSWORD_EXPIRES" );
        putLocalizedMessage( map, "USEREDIT_PASSWORD_EXPDATE" );
        putLocalizedMessage( map, "USEREDIT_PASSWORD_REVALIDATEDBY" );
        putLocalizedMessage( map, "USEREDIT_PASSWORD_CHANGE" );
        putLocalizedMessage( map, "USEREDIT_ACCESSIBLE_SERVER" );
        putLocalizedMessage( map, "USEREDIT_FORWARD_TARGETS" );
        putLocalizedMessage( map, "GROUPEDIT_LOCATION_ENABLED" );
        putLocalizedMessage( map, "GROUPEDIT_LOCATIONS" );
        putLocalizedMessage( map, "USEREDIT_NOTE" );

        putLocalizedMessage( map, "PREFERENCES_SETTINGS_LANGUAGE" );
        putLocalizedMessage( map, "PREFERENCES_SETTINGS_TIMEZONE" );
        putLocalizedMessage( map, "PREFERENCES_SETTINGS_THEME" );
        putLocalizedMessage( map, "PREFERENCES_SETTINGS_DEFAULT_PAGE" );
        putLocalizedMessage( map, "PREFERENCES_SETTINGS_LOGOUT_CONFIRM" );
        putLocalizedMessage( map, "PREFERENCES_SETTINGS_THUMBNAIL_SIZE" );
        putLocalizedMessage( map, "PREFERENCES_SETTINGS_ANIMATIONS" );
        putLocalizedMessage( map, "PREFERENCES_SETTINGS_WORKLIST_AUTOREFRESH" );
        // This label is a fixed English text and is not looked up through LocalizedMessage like
        // the others.
        map.put( "PREFERENCES_SETTINGS_WORKLIST_POLLTIME", "Worklist refresh period" );
        putLocalizedMessage( map, "PREFERENCES_SETTINGS_AUTOMATIC_OPEN" );
        putLocalizedMessage( map, "GROUPEDIT_VIEWERVERSION" );

        return map;
    }

    /**
     * Builds the change part of the group section. Each non-empty set gets its own prefix and
     * comma-joined ids, and a null or empty set adds nothing.
     */
    private static String getGroupChanges( Set<String> removed, Set<String> added )
    {
        // create local variables
        StringBuilder sb = new StringBuilder();

        // handle removed groups
        if( removed != null && removed.size() > 0 )
        {
            sb.append( " Removed:" );
            for( String groupId : removed )
            {
                sb.append( groupId + "," );
            }
            // The trim drops the last comma. It is safe here because the loop ran at least once
            // under the size check.
            sb.setLength( sb.length() - 1 );
        }

        // handle added groups
        if( added != null && added.size() > 0 )
        {
            sb.append( " Added:" );
            for( String groupId : added )
            {
                sb.append( groupId + "," );
            }
            sb.setLength( sb.length() - 1 );
        }

        // Example: removed {g1} and added {g2,g3} give " Removed:g1 Added:g2,g3". If both sets are
        // empty the result is "".
        return sb.toString();
    }

    //-------------------------------------------------------------------
    // helper function to create the "changed values" string of the user
    // edit operation
    private static String getChangedValues( Map<String, String> labels, UserEditData oldUserEditData, UserEditData newUserEditData, String groupChanges, String rightChanges )
    {
        // The edit data objects are dereferenced here before the null check below, so only their
        // user info, not the objects themselves, may be null.
        UserInfo oldUserInfo = oldUserEditData.getUserInfo();
        UserInfo newUserInfo = newUserEditData.getUserInfo();

        // On missing labels or user info, the method writes a message to standard error and
        // returns an empty diff instead of throwing.
        if( labels == null || oldUserInfo == null || newUserInfo == null )
        {
            System.err.println( "Label or UserInfo is null!" );
            return "";
        }

        StringBuilder sb = new StringBuilder();

        // Each scalar field adds a ` label:="old"->"new"` fragment only when isValueChanged
        // reports a difference. Fragments follow the fixed order of these checks.
        if( isValueChanged( oldUserInfo.getFullName(), newUserInfo.getFullName() ) )
        {
            appendChangedValue( sb, labels.get( "USEREDIT_USERNAME" ), oldUserInfo.getFullName(), newUserInfo.getFullName() );
        }
        if( isValueChanged( oldUserInfo.getRadiologistId(), newUserInfo.getRadiologistId() ) )
        {
            appendChangedValue( sb, labels.get( "USEREDIT_RADIOLOGISTID" ), oldUserInfo.getRadiologistId(), newUserInfo.getRadiologistId() );
        }
        if( isValueChanged( oldUserInfo.getEmail1(), newUserInfo.getEmail1() ) )
        {
            appendChangedValue( sb, labels.get( "USEREDIT_EMAIL" ), oldUserInfo.getEmail1(), newUserInfo.getEmail1() );
        }
        if( isValueChanged( oldUserInfo.getEmail2(), newUserInfo.getEmail2() ) )
        {
            // All three e-mail fields share the USEREDIT_EMAIL label, so in the log they can only
            // be told apart by their position. The same holds for the two phone fields.
            appendChangedValue( sb, labels.get( "USEREDIT_EMAIL" ), oldUserInfo.getEmail2(), newUserInfo.getEmail2() );
        }
        if( isValueChanged( oldUserInfo.getEmail3(), newUserInfo.getEmail3() ) )
        {
            appendChangedValue( sb, labels.get( "USEREDIT_EMAIL" ), oldUserInfo.getEmail3(), newUserInfo.getEmail3() );
        }
        if( isValueChanged( oldUserInfo.getAddress(), newUserInfo.getAddress() ) )
        {
            appendChangedValue( sb, labels.get( "USEREDIT_ADDRESS" ), oldUserInfo.getAddress(), newUserInfo.getAddress() );
        }
        if( isValueChanged( oldUserInfo.getPhone1(), newUserInfo.getPhone1() ) )
        {
            appendChangedValue( sb, labels.get( "USEREDIT_PHONE" ), oldUserInfo.getPhone1(), newUserInfo.getPhone1() );
        }
        if( isValueChanged( oldUserInfo.getPhone2(), newUserInfo.getPhone2() ) )
        {
            appendChangedValue( sb, labels.get( "USEREDIT_PHONE" ), oldUserInfo.getPhone2(), newUserInfo.getPhone2() );
        }
        if( isValueChanged( oldUserInfo.getTimezone(), newUserInfo.getTimezone() ) )
        {
            appendChangedValue( sb, labels.get( "PREFERENCES_SETTINGS_TIMEZONE" ), oldUserInfo.getTimezone(), newUserInfo.getTimezone() );
        }
        // The precomputed group and right texts are inserted between the timezone and the password
        // fields. Each of them is empty when nothing changed.
        if( groupChanges != null )
        {
            sb.append( groupChanges );
        }
        if( rightChanges != null )
        {
            sb.append( rightChanges );
        }
        // Password expiry and revalidation are compared by their getName() values, so both old and
        // new objects must be non-null.
        if( isValueChanged( oldUserInfo.getUserPwExpire().getName(), newUserInfo.getUserPwExpire().getName() ) )
        {
            appendChangedValue( sb, labels.get( "USEREDIT_PASSWORD_EXPIRES" ), oldUserInfo.getUserPwExpire().getName(), newUserInfo.getUserPwExpire().getName() );
        }
        if( isValueChanged( oldUserInfo.getUserPwExpDate(), newUserInfo.getUserPwExpDate() ) )
        {
            appendChangedValue( sb, labels.get( "USEREDIT_PASSWORD_EXPDATE" ), oldUserInfo.getUserPwExpDate(), newUserInfo.getUserPwExpDate() );
        }
        if( isValueChanged( oldUserInfo.getUserPwRev().getName(), newUserInfo.getUserPwRev().getName() ) )
        {
            appendChangedValue( sb, labels.get( "USEREDIT_PASSWORD_REVALIDATEDBY" ), oldUserInfo.getUserPwRev().getName(), newUserInfo.getUserPwRev().getName() );
        }
        // A boolean cannot be null, so it is compared directly and written as "true" or "false"
        // for the shared formatter.
        if( oldUserInfo.isUserPwCha() != newUserInfo.isUserPwCha() )
        {
            appendChangedValue( sb, labels.get( "USEREDIT_PASSWORD_CHANGE" ), oldUserInfo.isUserPwCha() ? "true" : "false", newUserInfo.isUserPwCha() ? "true" : "false" );
        }
        if( isValueChanged( oldUserInfo.getRestrictServer(), newUserInfo.getRestrictServer() ) )
        {
            appendChangedValue( sb, labels.get( "USEREDIT_ACCESSIBLE_SERVER" ), oldUserInfo.getRestrictServer(), newUserInfo.getRestrictServer() );
        }
        if( isValueChanged( oldUserInfo.getUserForwardDev(), newUserInfo.getUserForwardDev() ) )
        {
            appendChangedValue( sb, labels.get( "USEREDIT_FORWARD_TARGETS" ), oldUserInfo.getUserForwardDev(), newUserInfo.getUserForwardDev() );
        }
        // The location setting is compared by its enum constant name, which also requires non-null
        // values on both sides.
        if( isValueChanged( oldUserInfo.getUserLocNeeded().name(), newUserInfo.getUserLocNeeded().name() ) )
        {
            appendChangedValue( sb, labels.get( "GROUPEDIT_LOCATION_ENABLED" ), oldUserInfo.getUserLocNeeded().name(), newUserInfo.getUserLocNeeded().name() );
        }
        if( isValueChanged( oldUserInfo.getUserNote(), newUserInfo.getUserNote() ) )
        {
            appendChangedValue( sb, labels.get( "USEREDIT_NOTE" ), oldUserInfo.getUserNote(), newUserInfo.getUserNote() );
        }
        // Preferences come from the edit data rather than the user info. Each getter chain must be
        // non-null down to the compared value, e.g. getSchemeData() for the theme.
        if( isValueChanged( oldUserEditData.getUserPreferences().getLanguage(), newUserEditData.getUserPreferences().getLanguage() ) )
        {
            appendChangedValue( sb, labels.get( "PREFERENCES_SETTINGS_LANGUAGE" ), oldUserEditData.getUserPreferences().getLanguage(), newUserEditData.getUserPreferences().getLanguage() );
        }
        if( isValueChanged( oldUserEditData.getUserPreferences().getSchemeData().getTheme(), newUserEditData.getUserPreferences().getSchemeData().getTheme() ) )
        {
            appendChangedValue( sb, labels.get( "PREFERENCES_SETTINGS_THEME" ), oldUserEditData.getUserPreferences().getSchemeData().getTheme(), newUserEditData.getUserPreferences().getSchemeData().getTheme() );
        }
        if( isValueChanged( oldUserEditData.getUserPreferences().getDefaultPage(), newUserEditData.getUserPreferences().getDefaultPage() ) )
        {
            appendChangedValue( sb, labels.get( "PREFERENCES_SETTINGS_DEFAULT_PAGE" ), oldUserEditData.getUserPreferences().getDefaultPage(), newUserEditData.getUserPreferences().getDefaultPage() );
        }
        if( isValueChanged( oldUserEditData.getUserPreferences().getLogoutConfirm(), newUserEditData.getUserPreferences().getLogoutConfirm() ) )
        {
            appendChangedValue( sb, labels.get( "PREFERENCES_SETTINGS_LOGOUT_CONFIRM" ), oldUserEditData.getUserPreferences().getLogoutConfirm(), newUserEditData.getUserPreferences().getLogoutConfirm() );
        }
        if( isValueChanged( oldUserEditData.getUserPreferences().getThumbnail(), newUserEditData.getUserPreferences().getThumbnail() ) )
        {
            appendChangedValue( sb, labels.get( "PREFERENCES_SETTINGS_THUMBNAIL_SIZE" ), oldUserEditData.getUserPreferences().getThumbnail(), newUserEditData.getUserPreferences().getThumbnail() );
        }
        if( isValueChanged( oldUserEditData.getUserPreferences().getAnimation(), newUserEditData.getUserPreferences().getAnimation() ) )
        {
            appendChangedValue( sb, labels.get( "PREFERENCES_SETTINGS_ANIMATIONS" ), oldUserEditData.getUserPreferences().getAnimation(), newUserEditData.getUserPreferences().getAnimation() );
        }
        if( isValueChanged( oldUserEditData.getUserPreferences().getWorklistAutoRefresh(), newUserEditData.getUserPreferences().getWorklistAutoRefresh() ) )
        {
            appendChangedValue( sb, labels.get( "PREFERENCES_SETTINGS_WORKLIST_AUTOREFRESH" ), oldUserEditData.getUserPreferences().getWorklistAutoRefresh(), newUserEditData.getUserPreferences().getWorklistAutoRefresh() );
        }
        if( isValueChanged( oldUserEditData.getUserPreferences().getWorklistRefreshPeriod(), newUserEditData.getUserPreferences().getWorklistRefreshPeriod() ) )
        {
            // Uses the fixed English label set in getEditUserLabels rather than a localized one.
            appendChangedValue( sb, labels.get( "PREFERENCES_SETTINGS_WORKLIST_POLLTIME" ), oldUserEditData.getUserPreferences().getWorklistRefreshPeriod(), newUserEditData.getUserPreferences().getWorklistRefreshPeriod() );
        }
        if( isValueChanged( oldUserEditData.getUserPreferences().getAutoOpen(), newUserEditData.getUserPreferences().getAutoOpen() ) )
        {
            appendChangedValue( sb, labels.get( "PREFERENCES_SETTINGS_AUTOMATIC_OPEN" ), oldUserEditData.getUserPreferences().getAutoOpen(), newUserEditData.getUserPreferences().getAutoOpen() );
        }
        if( isValueChanged( oldUserEditData.getUserPreferences().getViewerVersion(), newUserEditData.getUserPreferences().getViewerVersion() ) )
        {
            appendChangedValue( sb, labels.get( "GROUPEDIT_VIEWERVERSION" ), oldUserEditData.getUserPreferences().getViewerVersion(), newUserEditData.getUserPreferences().getViewerVersion() );
        }

        return sb.toString();
    }

    //-------------------------------------------------------------------
    // helper function to construct a log to file event
    private static LogToFileEvent createLogToFileEvent( ModifyUserEvent event, UserInfo userInfo )
    {
        // create local variables
        StringBuilder message = new StringBuilder( " Action:\"" + event.getAction() + "\" Information:\"" + event.getInformation() + "\"" );

        // add specific changedValues to the message string
        switch( event.getType() )
        {
            //------------------------------------------
            // add user
            case ADD_USER:
            {
                // For ADD_USER the changed values already start with " Groups:", so they are
                // appended without a label.
                message.append( event.getChangedValues() );
                break;
            }
            //------------------------------------------
            // edit user
            case EDIT_USER:
            {
                // For EDIT_USER the diff text is labelled, e.g. ` Changed values:
                // Phone:="123"->"456"`.
                message.append( " Changed values:" + event.getChangedValues() );
                break;
            }
            // Password changes and deletions add nothing beyond the action and information parts.
            default:
            {
                break;
            }
        }

        // create log to file event
        LogToFileEvent logToFileEvent = new LogToFileEvent( "UserManager", LogPriorities.INFO );
        // The message is prefixed with the ADMIN operation-log level name and logged at INFO
        // priority under the "UserManager" name.
        logToFileEvent.addMessage( OperLogEntry.LEVEL.ADMIN.getName() + message.toString() );

        return logToFileEvent;
    }

    //===================================================================
    // group events

    //-------------------------------------------------------------------
    // group create events
    public static List<Event> createAddGroupEvents( String executorUserId, Group group )
    {
        // Passing the group selects the group overloads of listCoherentEvents and
        // createLogToFileEvent, whose ADD_GROUP branch reads the group's access list.
        ModifyGroupEvent event = new ModifyGroupEvent( EventType.ADD_GROUP, executorUserId, group.getId(), null );

        // This is the only caller that passes a non-null group, and only for ADD_GROUP, the one
        // branch that dereferences it.
        return listCoherentEvents( event, group );
    }

    //-------------------------------------------------------------------
    // group edit events
    public static List<Event> createEditGroupEvents( UserToolbox userToolbox, String executorUserId, GroupEditData oldGroupEditData, GroupEditData newGroupEditData )
    {
        // get the new group right map
        Map<String, Boolean> newGroupRightsMap = new HashMap<String, Boolean>();
        // As on the user side, the empty map is handed to the toolbox and later read by
        // getRightChanges for the added right keys.
        MapDiffResult<String, Boolean> rightChangesMap = userToolbox.getGroupRightChanges( newGroupRightsMap, newGroupEditData.getGroupInfo() );

        // create changes value string
        String rightChanges = getRightChanges( oldGroupEditData.getGroupInfo().getAccessList(),
                                               newGroupRightsMap,
                                               rightChangesMap.getRemoved(),
                                               rightChangesMap.getAdded(),
                                               rightChangesMap.getChanged() );

        // Calls the group overload of getChangedValues, which has no group-membership section,
        // only rights and group settings.
        String changedValues = getChangedValues( getEditGroupLabels(), oldGroupEditData, newGroupEditData, rightChanges );

        // The event is keyed by the old group id, and its changed values carry the diff text.
        ModifyGroupEvent event = new ModifyGroupEvent( EventType.EDIT_GROUP, executorUserId, oldGroupEditData.getGroupInfo().getId(), changedValues );

        return listCoherentEvents( event, null );
    }

    //-------------------------------------------------------------------
    // group deletion events
    public static List<Event> createDeleteGroupEvents( String executorUserId, String editedGroupId )
    {
        // No changed values, so the log gets only the action and information parts.
        ModifyGroupEvent event = new ModifyGroupEvent( EventType.DELETE_GROUP, executorUserId, editedGroupId, null );

        return listCoherentEvents( event, null );
    }

    //-------------------------------------------------------------------
    // helper function to create a map which contains the labels with the group edit fields
    private static Map<String, String> getEditGroupLabels()
    {
        // Only four labels are needed because the group diff compares just timezone, location,
        // start page and viewer version.
        Map<String, String> map = new HashMap<String, String>();

        putLocalizedMessage( map, "PREFERENCES_SETTINGS_TIMEZONE" );
        putLocalizedMessage( map, "GROUPEDIT_LOCATION_ENABLED" );
        putLocalizedMessage( map, "GROUPEDIT_STARTPAGE" );
        putLocalizedMessage( map, "GROUPEDIT_VIEWERVERSION" );

        return map;
    }

    //-------------------------------------------------------------------
    // helper function to create the "changed values" string of the group
    // edit operation
    private static String getChangedValues( Map<String, String> labels, GroupEditData oldGroupEditData, GroupEditData newGroupEditData, String rightChanges )
    {
        // Returns an empty diff and writes to standard error if labels or either group info is
        // missing. The edit data objects themselves must still be non-null.
        if( labels == null || oldGroupEditData.getGroupInfo() == null || newGroupEditData.getGroupInfo() == null )
        {
            System.err.println( "Label or Group is null!" );
            return "";
        }

        StringBuilder sb = new StringBuilder();

        // Fields are compared in a fixed order, with the right changes placed right after the
        // timezone, so the log text stays stable from one edit to the next.
        if( isValueChanged( oldGroupEditData.getGroupInfo().getTimezone(), newGroupEditData.getGroupInfo().getTimezone() ) )
        {
            appendChangedValue( sb, labels.get( "PREFERENCES_SETTINGS_TIMEZONE" ), oldGroupEditData.getGroupInfo().getTimezone(), newGroupEditData.getGroupInfo().getTimezone() );
        }
        // rightChanges is "" when no right changed, so appending it then adds nothing.
        if( rightChanges != null )
        {
            sb.append( rightChanges );
        }
        if( isValueChanged( oldGroupEditData.getGroupInfo().getLocationNeeded().name(), newGroupEditData.getGroupInfo().getLocationNeeded().name() ) )
        {
            appendChangedValue( sb, labels.get( "GROUPEDIT_LOCATION_ENABLED" ), oldGroupEditData.getGroupInfo().getLocationNeeded().name(), newGroupEditData.getGroupInfo().getLocationNeeded().name() );
        }
        if( isValueChanged( oldGroupEditData.getGroupInfo().getDefaultStartPage(), newGroupEditData.getGroupInfo().getDefaultStartPage() ) )
        {
            appendChangedValue( sb, labels.get( "GROUPEDIT_STARTPAGE" ), oldGroupEditData.getGroupInfo().getDefaultStartPage(), newGroupEditData.getGroupInfo().getDefaultStartPage() );
        }
        // The viewer version is read from the edit data rather than from the group info.
        if( isValueChanged( oldGroupEditData.getViewerVersion(), newGroupEditData.getViewerVersion() ) )
        {
            appendChangedValue( sb, labels.get( "GROUPEDIT_VIEWERVERSION" ), oldGroupEditData.getViewerVersion(), newGroupEditData.getViewerVersion() );
        }

        return sb.toString();
    }

    //-------------------------------------------------------------------
    // helper function to create a complete list of events regarding a group CRUD operation
    private static List<Event> listCoherentEvents( ModifyGroupEvent event, Group group )
    {
        // create local variables
        List<Event> eventList = new ArrayList<Event>();

        // The group flow has the same fixed order as the user flow: active event, passive event,
        // then the log event.
        eventList.add( event );

        // create related passive event
        eventList.add( event.createPassiveEvent() );

        // The group may be null here. That only holds for edit and delete, whose event types never
        // reach the ADD_GROUP branch that reads it.
        eventList.add( createLogToFileEvent( event, group ) );

        return eventList;
    }

    //-------------------------------------------------------------------
    // helper function to construct a log to file event
    private static LogToFileEvent createLogToFileEvent( ModifyGroupEvent event, Group group )
    {
        // create local variables
        StringBuilder message = new StringBuilder( " Action:\"" + event.getAction() + "\" Information:\"" + event.getInformation() + "\"" );

        switch( event.getType() )
        {
            //------------------------------------------
            // add group
            case ADD_GROUP:
            {
                // For ADD_GROUP the log lists the group's allowed and restricted right ids, e.g. "
                // Rights: Allowed:r1,r2 Restricted:r3".
                message.append( " Rights:" + getRightsString( group.getAccessList().getAllowedRights(), group.getAccessList().getRestrictedRights() ) );
                break;
            }
            //------------------------------------------
            // edit group
            case EDIT_GROUP:
            {
                // Edit logs carry the labelled diff text, just like user edits.
                message.append( " Changed values:" + event.getChangedValues() );
                break;
            }
            default:
            {
                break;
            }
        }

        // create log to file event
        LogToFileEvent logToFileEvent = new LogToFileEvent( "UserManager", LogPriorities.INFO );
        // Uses the same ADMIN prefix, logger name and INFO priority as the user log event, so both
        // kinds share one log stream.
        logToFileEvent.addMessage( OperLogEntry.LEVEL.ADMIN.getName() + message.toString() );

        return logToFileEvent;
    }

    //-------------------------------------------------------------------
    // small helper functions
    private static boolean isValueChanged( String oldValue, String newValue )
    {
        // Treats two nulls as unchanged and a switch between null and a value as changed.
        // Examples: (null,null) gives false, (null,"x") gives true, ("x",null) gives true,
        // ("x","x") gives false.
        return (oldValue == null && newValue != null) || (oldValue != null && !oldValue.equals( newValue ));
    }

    /**
     * This one formatter gives every diff fragment the same shape, so all field changes in the log
     * read alike.
     */
    private static void appendChangedValue( StringBuilder sb, String fieldName, String oldValue, String newValue )
    {
        // Example: field "Phone", old "123", new "456" append ` Phone:="123"->"456"`. A null value
        // is written as the text "null".
        sb.append( " " + fieldName + ":=\"" + oldValue + "\"->\"" + newValue + "\"" );
    }

    private static void putLocalizedMessage( Map<String, String> map, String messageCode )
    {
        // The map key is the message code and the value is the text LocalizedMessage returns for
        // it.
        map.put( messageCode, LocalizedMessage.getSimpleMessage( messageCode ) );
    }

    /**
     * Joins group ids with commas and, unlike getGroupList, accepts a null set and returns "" for
     * it.
     */
    private static String getGroupsString( Set<Group> groups )
    {
        // A user created without groups then yields " Groups:" with nothing after it instead of
        // failing.
        if( groups == null )
        {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        for( Group group : groups )
        {
            sb.append( group.getId() + "," );
        }

        if( sb.length() > 0 )
        {
            sb.setLength( sb.length() - 1 );
        }

        return sb.toString();
    }

    /**
     * Both arrays must be non-null, since their lengths are read without a check. Each non-empty
     * array adds a prefixed, comma-joined id list.
     */
    private static String getRightsString( Right[] allowedRights, Right[] restrictedRights )
    {
        // create local variables
        StringBuilder sb = new StringBuilder();

        // create allowed rights sub string
        if( allowedRights.length > 0 )
        {
            // The prefix is added only for a non-empty array, so the later trim always removes a
            // comma and never the prefix. Example: [r1,r2] gives " Allowed:r1,r2".
            sb.append( " Allowed:" );

            // concat rights
            for( Right r : allowedRights )
            {
                sb.append( r.getId() ).append( "," );
            }

            // set length to eliminate last comma
            sb.setLength( sb.length() - 1 );
        }
        // create restricted rights sub string
        if( restrictedRights.length > 0 )
        {
            sb.append( " Restricted:" );

            // concat rights
            for( Right r : restrictedRights )
            {
                sb.append( r.getId() ).append( "," );
            }

            // set length to eliminate last comma
            sb.setLength( sb.length() - 1 );
        }

        // return created string
        return sb.toString();
    }

    /**
     * Turns the toolbox's right differences into old->new access fragments. Removed rights go to
     * DONTCARE, added rights come from DONTCARE, and changed rights swap between ALLOW and
     * RESTRICT. In the maps, true stands for ALLOW and false for RESTRICT.
     */
    private static String getRightChanges( AccessList oldAccess, Map<String, Boolean> newRightsMap, Set<String> removed, Set<String> added, Set<Map.Entry<String, Boolean>> changed )
    {
        StringBuilder sb = new StringBuilder();

        // The " Rights:" heading is written once, and only if any of the three sets holds an
        // entry.
        if( removed.size() > 0 || added.size() > 0 || changed.size() > 0 )
        {
            sb.append( " Rights:" );
        }

        // handle removed rights
        if( removed != null && removed.size() > 0 )
        {
            // The registrar resolves each removed key to a Right so that its old access can be
            // read from the old access list.
            RightRegistrar registrar = new RightRegistrar();

            for( String rightKey : removed )
            {
                // "Unknown" stays as the old value when the lookup throws NotFoundException, so
                // one unresolvable key does not stop the rest.
                String oldRightValue = "Unknown";
                try
                {
                    // The old value is the access level the old list held for this right, written
                    // as its enum name.
                    oldRightValue = oldAccess.getAccess( registrar.getRight( rightKey ) ).name();
                }
                catch( NotFoundException e )
                {
                    e.printStackTrace();
                }
                // Example: a right that was ALLOW and is now removed gives `
                // key:="ALLOW"->"DONTCARE"`.
                appendChangedValue( sb, rightKey, oldRightValue, Access.DONTCARE.name() );
            }
        }

        // handle added rights
        if( added != null && added.size() > 0 )
        {
            for( String rightKey : added )
            {
                // The value is unboxed, so every added key needs a non-null entry in the new
                // rights map. True gives DONTCARE->ALLOW and false gives DONTCARE->RESTRICT.
                if( newRightsMap.get( rightKey ) )
                {
                    appendChangedValue( sb, rightKey, Access.DONTCARE.name(), Access.ALLOW.name() );
                }
                else
                {
                    appendChangedValue( sb, rightKey, Access.DONTCARE.name(), Access.RESTRICT.name() );
                }
            }
        }

        // handle changed rights
        if( changed != null && changed.size() > 0 )
        {
            for( Map.Entry<String, Boolean> rightEntry : changed )
            {
                // The entry holds the new value, and the old one is taken to be its opposite. For
                // example, true gives RESTRICT->ALLOW.
                if( rightEntry.getValue() )
                {
                    appendChangedValue( sb, rightEntry.getKey(), Access.RESTRICT.name(), Access.ALLOW.name() );
                }
                else
                {
                    appendChangedValue( sb, rightEntry.getKey(), Access.ALLOW.name(), Access.RESTRICT.name() );
                }
            }
        }

        return sb.toString();
    }
}
