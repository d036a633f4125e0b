/*
 * Builds audit log events for user and group administration: each public static method creates a
 * ModifyUserEvent or ModifyGroupEvent tagged "UserManager" with the executor and target ids, then
 * appends readable changed-value text. Edit methods compare old and new snapshots field by field
 * through isValueChanged and get group and right diffs from UserToolbox. getRightChanges turns
 * removed, added and changed right keys into "key=old->new" fragments. The string helpers join ids
 * with commas and then drop the trailing comma. All methods are static and share no state besides
 * the log identification constant.
 */
package com.calretro.pacs.services.usermanager.service;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserEditPreferences;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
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
import com.calretro.pacs.services.usermanager.service.internal.DiffResult;
import com.calretro.pacs.services.usermanager.service.internal.MapDiffResult;
import com.calretro.pacs.services.usermanager.service.internal.RightRegistrar;
import com.calretro.pacs.services.usermanager.service.internal.UserToolbox;
import com.calretro.pacs.toolbox.LogToolbox;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Log event factory for the User manager
 */
public class UserEventFactory {
	
	//Constants
	private static final String LOG_IDENTIFICATION = "UserManager";

	//PUBLIC METHODS
	
	//User
	/**
	 * Creates a log event for a new user creation. It logs the groups and rights added.
	 */
	public static ModifyUserEvent createAddUserEvents(String executorUserId, UserInfo userInfo){
		// Output order is "Groups:a,b Effective rights:x,y Forced rights: Allowed:r1
		// Restricted:r2"; an empty list leaves its label bare, e.g. no groups gives "Groups:
		// Effective rights:...".
		StringBuilder sb = new StringBuilder();
		sb.append("Groups:" + getGroupsString(userInfo.getGroups()));
		// Effective rights print only the allowed set through getRightList, while forced rights
		// print both the allowed and restricted arrays through getRightsString, which needs
		// non-null arrays.
		sb.append(" Effective rights:" + getRightList(userInfo.getEffectiveRights().getAllowedRights()));
		sb.append(" Forced rights:" + getRightsString(userInfo.getForcedRights().getAllowedRights(), 
				   userInfo.getForcedRights().getRestrictedRights()));
		// The event is keyed by the new user's id, and the collected text is attached after the
		// event is created.
		ModifyUserEvent event = ModifyUserEvent.createAddUserEvent(LOG_IDENTIFICATION, executorUserId, userInfo.getUserId());
		//Set the changed values
		event.appendChangedValueText(sb.toString());
		return event;
	}
	
	/**
	 * Creates a log event for user modification. The old and the new edit data are
	 * compared to find out the changed properties (except password related changes).
	 * @param executorUserId
	 * @param oldUserEditData
	 * @param newUserEditData
	 * @return
	 */
	public static ModifyUserEvent createEditUserEvents(String executorUserId, UserEditData oldUserEditData, UserEditData newUserEditData){
		UserInfo oldUserInfo = oldUserEditData.getUserInfo();
		UserInfo newUserInfo = newUserEditData.getUserInfo();
		//Basic changed value string - get group changes
		DiffResult<String> groupChanges = UserToolbox.getUserGroupChanges(newUserInfo);
		// Stays null when nothing was added or removed, so setChangedValues skips the group part
		// instead of printing an empty "Groups:" entry.
		String groupChangesString = null; //needed for clean output structure (if no group change -> no groups: xxx shown)
		if ((groupChanges.getRemoved() != null && groupChanges.getRemoved().size() != 0)
			|| (groupChanges.getAdded() != null && groupChanges.getAdded().size() != 0)){
			// Example: old groups {a,b}, removed {b}, added {c} gives "Groups:a,b Removed:b
			// Added:c".
			String groups = getGroupList(oldUserInfo.getGroups());
			groupChangesString = "Groups:" + groups + getGroupChanges(groupChanges.getRemoved(), groupChanges.getAdded());
		}
		//Create event
		ModifyUserEvent event = ModifyUserEvent.createEditUserEvent(LOG_IDENTIFICATION, executorUserId, oldUserInfo.getUserId());
		//MAP CASE
		Map<String, Boolean> oldUserRightsMap = new HashMap<String,Boolean>();
		Map<String, Boolean> newUserRightsMap = new HashMap<String,Boolean>();
		MapDiffResult<String, Boolean> rightChanges = UserToolbox.getUserRightChanges(newUserInfo, oldUserRightsMap, newUserRightsMap);
		//END MAP CASE
		
		setChangedValues(event, oldUserEditData, newUserEditData, groupChangesString);
		// The old user's forced rights supply the previous value of each removed right key.
		String rightChangesText = getRightChanges(oldUserInfo.getForcedRights(), newUserRightsMap ,rightChanges.getRemoved(), rightChanges.getAdded(), rightChanges.getChanged());
		// A null result means no right was removed, added or changed, so nothing is appended.
		if (rightChangesText != null){
			event.appendChangedValueText(rightChangesText);
		}
		return event;
	}
	
	/**
	 * Logs a single membership change; a null group id leaves its set empty, and getGroupChanges
	 * then omits that label.
	 */
	public static ModifyUserEvent createUserGroupMemberEvents(String executorUserId, UserInfo userInfo, String removedGroupId, String addedGroupId, String newPrimaryGroupId){
		Set<String> removed = new HashSet<String>();
		Set<String> added = new HashSet<String>();
		if (removedGroupId != null){
			removed.add(removedGroupId);
		}
		if (addedGroupId != null){
			added.add(addedGroupId);
		}
		ModifyUserEvent event = ModifyUserEvent.createEditUserEvent(LOG_IDENTIFICATION, executorUserId, userInfo.getUserId());
		// Example: groups {a,b}, removedGroupId "b", addedGroupId null gives "Groups:a,b
		// Removed:b".
		event.appendChangedValueText("Groups:" + getGroupList(userInfo.getGroups()) + getGroupChanges(removed, added));
		// A null newPrimaryGroupId means no primary group change, so the comparison is skipped;
		// userInfo must still have a primary group, because getId is called on it.
		if (newPrimaryGroupId != null && isValueChanged(userInfo.getPrimaryGroup().getId(),newPrimaryGroupId)){
			event.appendChangedValue(ChangedValueKey.USEREDIT_PRIMARYGROUP, userInfo.getPrimaryGroup().getId(), newPrimaryGroupId);
		}
		return event;
	}
	
	/**
	 * Logs that the password of the user editedUserId have been changed. The new password
	 * itself is not logged.
	 * @param executorUserId
	 * @param editedUserId
	 * @return
	 */
	public static ModifyUserEvent createChangeUserPasswordEvents(String executorUserId, String editedUserId){
		// Only the executor and edited user ids are recorded; the event carries no changed values.
		ModifyUserEvent event = ModifyUserEvent.createChangePWEvent(LOG_IDENTIFICATION, executorUserId, editedUserId);
		return event;
	}

	/**
	 * Deletion logs only the two ids, with no field values.
	 */
	public static ModifyUserEvent createDeleteUserEvents(String executorUserId, String editedUserId){
		ModifyUserEvent event = ModifyUserEvent.createDeleteUserEvent(LOG_IDENTIFICATION, executorUserId, editedUserId);
		return event;
	}

	
	//Group	

	/**
	 * Creates a log event for a new group creation. It logs the rights added
	 */
	public static ModifyGroupEvent createAddGroupEvents(String executorUserId, Group group){
		// Example: allowed {r1} and no restricted rights gives "Rights: Allowed:r1"; both arrays
		// must be non-null.
		String changedValues = "Rights:" + getRightsString(group.getAccessList().getAllowedRights(), group.getAccessList().getRestrictedRights());
		ModifyGroupEvent event = ModifyGroupEvent.createAddGroupEvent(LOG_IDENTIFICATION, executorUserId, group.getId());
		//Set the changed values
		event.appendChangedValueText(changedValues);
		return event;
	}
	
	/**
	 * Creates a log event for group modification.
	 * @param executorUserId
	 * @param oldGroup
	 * @param newGroup
	 * @return
	 */
	public static ModifyGroupEvent createEditGroupEvents(String executorUserId, Group oldGroup, Group newGroup){
		// The event is keyed by the old group's id.
		ModifyGroupEvent event = ModifyGroupEvent.createEditGroupEvent(LOG_IDENTIFICATION, executorUserId, oldGroup.getId());
		//MAP CASE
		Map<String, Boolean> oldGroupRightsMap = new HashMap<String,Boolean>();
		// As in the user edit, both maps go in empty, and the new map is consulted later for added
		// rights.
		Map<String, Boolean> newGroupRightsMap = new HashMap<String,Boolean>();
		MapDiffResult<String, Boolean> rightChangesMap = UserToolbox.getGroupRightChanges(newGroup, oldGroupRightsMap, newGroupRightsMap);
		//END MAP CASE
		setChangedValues(event, oldGroup, newGroup);
		// The old group's access list supplies the previous value of removed rights, while added
		// and changed rights are read from the map and diff.
		String rightChangesText = getRightChanges(oldGroup.getAccessList(), newGroupRightsMap ,rightChangesMap.getRemoved(), rightChangesMap.getAdded(), rightChangesMap.getChanged());
		if (rightChangesText != null){
			event.appendChangedValueText(rightChangesText);
		}
		return event;
	}

	/**
	 * Creates a log event for the changed members of a group.
	 * @param executorUserId
	 * @param groupId
	 * @param diffResult
	 * @param primaryGroupchanged
	 * @return
	 */

	public static ModifyGroupEvent createEditGroupMembersEvents(String executorUserId, String groupId, DiffResult<String> diffResult, Set<String> primaryGroupchanged) {
		// Each section starts with a space and appears only when its set is non-empty; all three
		// arguments must be non-null since size() is called directly. Example: removed {u1,u2},
		// added {}, primary {u3} for group g gives " Users removed:u1,u2 Primary groups changed to
		// g for users:u3". If nothing changed, an empty string is still appended.
		StringBuilder changedValues = new StringBuilder();
		if (diffResult.getRemoved().size() > 0){
			changedValues.append(" Users removed:");
			for(String userId : diffResult.getRemoved()){
				changedValues.append(userId + ",");
			}
			// This runs only after at least one id was appended, so it removes a comma and never
			// part of the label.
			changedValues.setLength(changedValues.length()-1);
		}
		if (diffResult.getAdded().size() > 0){
			changedValues.append(" Users added:");
			for(String userId : diffResult.getAdded()){
				changedValues.append(userId + ",");
			}
			changedValues.setLength(changedValues.length()-1);
		}
		if (primaryGroupchanged.size() > 0){
			changedValues.append(" Primary groups changed to " + groupId + " for users:");
			for(String userId : primaryGroupchanged){
				changedValues.append(userId + ",");
			}
			changedValues.setLength(changedValues.length()-1);
		}

		ModifyGroupEvent event = ModifyGroupEvent.createEditGroupEvent(LOG_IDENTIFICATION, executorUserId, groupId);
		
		//Set the changed values
		event.appendChangedValueText(changedValues.toString());
		return event;
	}
	
	//PRIVATE METHODS
	

	private static String getRightList(Set<Right> rights){
		// Joins the right ids with commas, so a null or empty set gives "".
		if (rights != null && rights.size() != 0){
			StringBuilder sb = new StringBuilder();
			for (Right right : rights){
				sb.append(right.getId() + ",");
			}
		    sb.setLength(sb.length()-1);
			return sb.toString();
		}else{
		    return "";
		}
	}
	
	private static String getGroupList(Set<Group> groups){
		// Joins the group ids the same way getGroupsString does and is used for the current group
		// list in edit and membership events.
		if (groups != null && groups.size() != 0){
			StringBuilder sb = new StringBuilder();
			for (Group group : groups){
				sb.append(group.getId() + ",");
			}
		    sb.setLength(sb.length()-1);
			return sb.toString();
		}else{
		    return "";
		}
	}

	private static String getGroupChanges(Set<String> removed, Set<String> added){
		StringBuilder sb = new StringBuilder();
		// Each part starts with a space so it can follow the group list directly; null or empty
		// sets contribute nothing, so both empty gives "".
		if (removed != null && removed.size() > 0){
			sb.append(" Removed:");
			for (String groupId : removed){
				sb.append(groupId + ",");
			}
		    sb.setLength(sb.length()-1);
		}
		
		if (added != null && added.size() > 0){
			sb.append(" Added:");
			for (String groupId : added){
				sb.append(groupId + ",");
			}
		    sb.setLength(sb.length()-1);
		}
	    return sb.toString();
	}
	
	/**
	 * @param event
	 * @param oldUserEditData
	 * @param newUserEditData
	 * @param groupChanges - can be null (no group change)
	 */
	private static void setChangedValues(LogToFileEvent event, UserEditData oldUserEditData, UserEditData newUserEditData, String groupChanges){
		// Compares each field as text and appends a key, old value and new value entry only when
		// they differ; the password itself is never compared.
		UserInfo oldUserInfo = oldUserEditData.getUserInfo();
		UserInfo newUserInfo = newUserEditData.getUserInfo();
		// Preferences may be null, but only the new ones are checked before use, so old
		// preferences must exist whenever new ones do.
		UserEditPreferences oldUserPreferences = oldUserEditData.getUserPreferences();
		UserEditPreferences newUserPreferences = newUserEditData.getUserPreferences();

		// If either UserInfo is null, nothing is appended and a message goes to standard error.
		if (oldUserInfo == null || newUserInfo == null){
			System.err.println("UserInfo is null!");
			return;
		}
		//Basic fields
		if (isValueChanged(oldUserInfo.getFullName(), newUserInfo.getFullName())){
			event.appendChangedValue(ChangedValueKey.USEREDIT_USERNAME, oldUserInfo.getFullName(), newUserInfo.getFullName());
		}
		if (isValueChanged(oldUserInfo.getRadiologistId(), newUserInfo.getRadiologistId())){
			event.appendChangedValue(ChangedValueKey.USEREDIT_RADIOLOGISTID, oldUserInfo.getRadiologistId(), newUserInfo.getRadiologistId());
		}
		if (isValueChanged(oldUserInfo.getEmail1(), newUserInfo.getEmail1())){
			event.appendChangedValue(ChangedValueKey.USEREDIT_EMAIL1, oldUserInfo.getEmail1(), newUserInfo.getEmail1());
		}
		if (isValueChanged(oldUserInfo.getEmail2(), newUserInfo.getEmail2())){
			event.appendChangedValue(ChangedValueKey.USEREDIT_EMAIL2, oldUserInfo.getEmail2(), newUserInfo.getEmail2());
		}
		if (isValueChanged(oldUserInfo.getEmail3(), newUserInfo.getEmail3())){
			event.appendChangedValue(ChangedValueKey.USEREDIT_EMAIL3, oldUserInfo.getEmail3(), newUserInfo.getEmail3());
		}
		if (isValueChanged(oldUserInfo.getAddress(), newUserInfo.getAddress())){
			event.appendChangedValue(ChangedValueKey.USEREDIT_ADDRESS, oldUserInfo.getAddress(), newUserInfo.getAddress());
		}
		if (isValueChanged(oldUserInfo.getPhone1(), newUserInfo.getPhone1())){
			event.appendChangedValue(ChangedValueKey.USEREDIT_PHONE1, oldUserInfo.getPhone1(), newUserInfo.getPhone1());
		}
		if (isValueChanged(oldUserInfo.getPhone2(), newUserInfo.getPhone2())){
			event.appendChangedValue(ChangedValueKey.USEREDIT_PHONE2, oldUserInfo.getPhone2(), newUserInfo.getPhone2());
		}
		if (isValueChanged(oldUserInfo.getTimezone(), newUserInfo.getTimezone())){
			event.appendChangedValue(ChangedValueKey.USEREDIT_TIMEZONE, oldUserInfo.getTimezone(), newUserInfo.getTimezone());
		}
		//Group changes if exist
		if (groupChanges != null){
			event.appendChangedValueText(groupChanges);
		}
		// Primary groups are compared by id right after the group text, so both users must have a
		// primary group.
		if (isValueChanged(oldUserInfo.getPrimaryGroup().getId(), newUserInfo.getPrimaryGroup().getId())){
			event.appendChangedValue(ChangedValueKey.USEREDIT_PRIMARYGROUP, oldUserInfo.getPrimaryGroup().getId(), newUserInfo.getPrimaryGroup().getId());
		}
		
		//Password related
		if (isValueChanged(oldUserInfo.getUserPwExpire().getName(), newUserInfo.getUserPwExpire().getName())){
			event.appendChangedValue(ChangedValueKey.USEREDIT_PASSWORDEXPIRE, oldUserInfo.getUserPwExpire().getName(), newUserInfo.getUserPwExpire().getName());
		}
		// The expiry day count is converted to text so it can use the same string comparison, e.g.
		// 30 to 90 logs "30" and "90".
		String oldPwExpDays = String.valueOf(oldUserInfo.getUserPwDay());
		String newPwExpDays = String.valueOf(newUserInfo.getUserPwDay());
		if (isValueChanged(oldPwExpDays, newPwExpDays)){
			event.appendChangedValue(ChangedValueKey.USEREDIT_PASSWORDEXPDAYS, oldPwExpDays, newPwExpDays);
		}
		if (isValueChanged(oldUserInfo.getUserPwRev().getName(),newUserInfo.getUserPwRev().getName())){
			event.appendChangedValue(ChangedValueKey.USEREDIT_PASSWORDREVALIDATEDBY , oldUserInfo.getUserPwRev().getName(), newUserInfo.getUserPwRev().getName() );
		}
		// The boolean flag is compared directly and logged as "true" or "false".
		if (oldUserInfo.isUserPwCha() != newUserInfo.isUserPwCha()){
			event.appendChangedValue(ChangedValueKey.USEREDIT_PASSWORDCHANGE, String.valueOf(oldUserInfo.isUserPwCha()), String.valueOf(newUserInfo.isUserPwCha()));
		}
		if (isValueChanged(oldUserInfo.getRestrictServer(), newUserInfo.getRestrictServer())){
			event.appendChangedValue(ChangedValueKey.USEREDIT_ACCESSIBLESERVER, oldUserInfo.getRestrictServer(), newUserInfo.getRestrictServer());
		}
		if (isValueChanged(oldUserInfo.getUserForwardDev(), newUserInfo.getUserForwardDev())){
			event.appendChangedValue(ChangedValueKey.USEREDIT_FORWARDTARGETS, oldUserInfo.getUserForwardDev(), newUserInfo.getUserForwardDev());
		}
		//Other
		if (isValueChanged(oldUserInfo.getUserLocNeeded().name(), newUserInfo.getUserLocNeeded().name())){
			event.appendChangedValue(ChangedValueKey.USEREDIT_LOCATIONENABLED, oldUserInfo.getUserLocNeeded().name(), newUserInfo.getUserLocNeeded().name());
		}
		if (isValueChanged(oldUserInfo.getUserNote(), newUserInfo.getUserNote())){
			event.appendChangedValue(ChangedValueKey.USEREDIT_NOTE, oldUserInfo.getUserNote(), newUserInfo.getUserNote());
		}
		
		//UserEditPreferences
		if (newUserPreferences != null){
			// This block runs only when new preferences exist, and old preferences are
			// dereferenced without a check.
			if (isValueChanged(oldUserPreferences.getLanguage(), newUserPreferences.getLanguage())){
				event.appendChangedValue(ChangedValueKey.USEREDIT_LANGUAGE, oldUserPreferences.getLanguage(), newUserPreferences.getLanguage());
			}

			// The theme sits in nested scheme data that may be null on either side; null is then
			// passed on as the theme value.
			String oldTheme = (oldUserPreferences.getSchemeData() == null ? null : oldUserPreferences.getSchemeData().getTheme());
			String newTheme = (newUserPreferences.getSchemeData() == null ? null : newUserPreferences.getSchemeData().getTheme());
			if (isValueChanged(oldTheme, newTheme)){
				event.appendChangedValue(ChangedValueKey.USEREDIT_THEME, oldTheme, newTheme);
			}

			if (isValueChanged(oldUserPreferences.getDefaultPage(), newUserPreferences.getDefaultPage())){
				event.appendChangedValue(ChangedValueKey.USEREDIT_STARTPAGE, oldUserPreferences.getDefaultPage(), newUserPreferences.getDefaultPage());
			}
			if (isValueChanged(oldUserPreferences.getLogoutConfirm(), newUserPreferences.getLogoutConfirm())){
				event.appendChangedValue(ChangedValueKey.USEREDIT_LOGOUTCONFIRM, oldUserPreferences.getLogoutConfirm(), newUserPreferences.getLogoutConfirm());
			}
			if (isValueChanged(oldUserPreferences.getThumbnail(), newUserPreferences.getThumbnail())){
				event.appendChangedValue(ChangedValueKey.USEREDIT_THUMBNAILSIZE, oldUserPreferences.getThumbnail(), newUserPreferences.getThumbnail());
			}
			if (isValueChanged(oldUserPreferences.getAnimation(), newUserPreferences.getAnimation())){
				event.appendChangedValue(ChangedValueKey.USEREDIT_ANIMATIONS, oldUserPreferences.getAnimation(), newUserPreferences.getAnimation());
			}
			if (isValueChanged(oldUserPreferences.getWorklistAutoRefresh(), newUserPreferences.getWorklistAutoRefresh())){
				event.appendChangedValue(ChangedValueKey.USEREDIT_WLAUTOREFRESH, oldUserPreferences.getWorklistAutoRefresh(), newUserPreferences.getWorklistAutoRefresh());
			}
			if (isValueChanged(oldUserPreferences.getWorklistRefreshPeriod(), newUserPreferences.getWorklistRefreshPeriod())){
				event.appendChangedValue(ChangedValueKey.USEREDIT_WLPOLLTIME, oldUserPreferences.getWorklistRefreshPeriod(), newUserPreferences.getWorklistRefreshPeriod() );
			}
			if (isValueChanged(oldUserPreferences.getAutoOpen(), newUserPreferences.getAutoOpen())){
				event.appendChangedValue(ChangedValueKey.USEREDIT_AUTOOPEN, oldUserPreferences.getAutoOpen(), newUserPreferences.getAutoOpen());
			}
			if (isValueChanged(oldUserPreferences.getViewerVersion(), newUserPreferences.getViewerVersion())){
				event.appendChangedValue(ChangedValueKey.USEREDIT_VIEWERVERSION, oldUserPreferences.getViewerVersion(), newUserPreferences.getViewerVersion());
			}
		}
	}
	
	private static void setChangedValues(LogToFileEvent event, Group oldGroup, Group newGroup){
		// For a group, LogToolbox.appendIfChangedValue does the compare and append in one step;
		// the location-needed value must be non-null, because name() is called on it.
		if (oldGroup == null || newGroup == null){
			System.err.println("Group is null!");
			return;
		}
		//Basic fields
		LogToolbox.appendIfChangedValue(event, ChangedValueKey.GROUPEDIT_TIMEZONE, oldGroup.getTimezone(), newGroup.getTimezone());
		LogToolbox.appendIfChangedValue(event, ChangedValueKey.GROUPEDIT_LOCATIONENABLED, oldGroup.getLocationNeeded().name(), newGroup.getLocationNeeded().name());
		LogToolbox.appendIfChangedValue(event, ChangedValueKey.GROUPEDIT_STARTPAGE, oldGroup.getDefaultStartPage(), newGroup.getDefaultStartPage());
		LogToolbox.appendIfChangedValue(event, ChangedValueKey.GROUPEDIT_VIEWERVERSION, oldGroup.getViewerVersion(), newGroup.getViewerVersion());
		
	}
	
	private static boolean isValueChanged(String oldValue, String newValue){
		// Delegates to LogToolbox so that user and group comparisons follow the same change rule.
		return LogToolbox.isValueChanged(oldValue, newValue);
	}

	private static String getGroupsString(Set<Group> groups){
		// Gives the same comma-joined output as getGroupList, built with an explicit iterator, and
		// is used by the add-user event.
		if (groups == null || groups.isEmpty()){
			return "";
		}
		StringBuilder sb = new StringBuilder();
		Iterator<Group> it = groups.iterator();
		while(it.hasNext()){
			sb.append(it.next().getId() + ",");
		}
		sb.setLength(sb.length()-1);
		return sb.toString();
	}

	private static String getRightsString(Right[] allowedRights, Right[] restrictedRights){
		// Example: allowed [a,b] and restricted [c] give " Allowed:a,b Restricted:c", and two
		// empty arrays give "".
		StringBuilder sb = new StringBuilder();
		if (allowedRights.length > 0){
			sb.append(" Allowed:");
			for (Right r : allowedRights){
				sb.append(r.getId()).append(",");
			}
			sb.setLength(sb.length()-1);
		}
		if (restrictedRights.length > 0){
			sb.append(" Restricted:");
			for (Right r : restrictedRights){
				sb.append(r.getId()).append(",");
			}
			sb.setLength(sb.length()-1);
		}
		return sb.toString();
	}

	private static String getRightChangeString(String rightKey, String oldValue, String newValue){
		// Example: ("r1","ALLOW","RESTRICT") gives " r1=ALLOW->RESTRICT"; the leading space
		// separates consecutive entries.
		return " " + rightKey + "=" + oldValue + "->" + newValue;
	}
	
	/**
	 * Creates the rights changed string representation for the returned lists of the UserToolbox methods
	 * @param oldAccess - the old access list
	 * @param newRightsMap - the new rights map
	 * @param removed - removed right keys
	 * @param added - added right keys
	 * @param changed - changed right entries
	 * @return null if nothing changed
	 */
	private static String getRightChanges(AccessList oldAccess, Map<String,Boolean> newRightsMap ,Set<String> removed, Set<String> added, Set<Map.Entry<String,Boolean>> changed){
		// Entries are written in the order removed, added, changed.
		StringBuilder sb = new StringBuilder();
		if (removed != null && removed.size() > 0){
			// The registrar resolves each key to a Right so the old access list can be queried; it
			// is created only when there are removed keys.
			RightRegistrar rightRegistrar = new RightRegistrar();
			for (String rightKey : removed){
				// If the lookup throws NotFoundException, the stack trace is printed and the entry
				// is still logged, e.g. " r1=Unknown->DONTCARE".
				String oldRightValue = "Unknown";
				try {
					oldRightValue = oldAccess.getAccess(rightRegistrar.getRight(rightKey)).name();
				} catch (NotFoundException e) {
					e.printStackTrace();
				}
				sb.append(getRightChangeString(rightKey, oldRightValue, Access.DONTCARE.toString()));
			}
		}
		if (added != null && added.size() > 0){
			for (String rightKey : added){
				// true means allowed and false means restricted; each added key must be present in
				// newRightsMap, since its Boolean is unboxed directly.
				if(newRightsMap.get(rightKey)){
					sb.append(getRightChangeString(rightKey, Access.DONTCARE.toString(), Access.ALLOW.toString()));
				} else {
					sb.append(getRightChangeString(rightKey, Access.DONTCARE.toString(), Access.RESTRICT.toString()));
				}
			}
		}
		
		if (changed != null && changed.size() > 0){
			for (Map.Entry<String,Boolean> rightEntry : changed){
				// The entry value is the new state and the old state is taken as its opposite,
				// e.g. (r2,true) gives " r2=RESTRICT->ALLOW".
				if(rightEntry.getValue()){
					sb.append(getRightChangeString(rightEntry.getKey(), Access.RESTRICT.toString(), Access.ALLOW.toString()));
				} else {
					sb.append(getRightChangeString(rightEntry.getKey(), Access.ALLOW.toString(), Access.RESTRICT.toString()));
				}
				
			}
		}
		// The "Rights:" prefix is added only when something was written; otherwise null tells
		// callers to skip appending.
		if (sb.length() > 0){
			return "Rights:" + sb.toString();
		} else {
			return null;
		}
	}



	
}
