/*
 * Reads and writes users, groups, their rights, locations and preferences through the entity
 * managers inherited from UserBaseToolbox, turning table rows into session objects such as Group,
 * User, BaseUser and UserInfo and writing them back. Group access lists and a user's forced rights
 * merge into an effective right set, where a restriction beats an allowance and forced rights beat
 * group rights. The user-effective-rights table is updated after each membership or right change,
 * either directly for forced rights or by re-checking the user's current groups in the database.
 * Saving a user or group diffs the stored rows against the incoming object and applies only the
 * removals, additions and changes. Other helpers check, encode and store passwords and restart
 * their expiry window, rename ids containing spaces across tables and home directories, record
 * failed and successful logins, and import user records.
 */
package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.modules.gwt.descriptors.devices.WebserviceDevice;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.AuthAgentEnum;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.CustomRight;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.EditPreferences;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserAccountTypeEnum;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupEditData;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.usermanager.AlreadyExistsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.ContactDetailsRequiredException;
import com.calretro.pacs.modules.gwt.exception.usermanager.ContactException;
import com.calretro.pacs.modules.gwt.exception.usermanager.EmailExistsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.ExportImportException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InvalidPasswordException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotMatchingPasswords;
import com.calretro.pacs.modules.gwt.exception.usermanager.PhoneExistsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.exception.usermanager.UserRightException;
import com.calretro.pacs.modules.gwt.session.right.Access;
import com.calretro.pacs.modules.gwt.session.right.AccessList;
import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.modules.gwt.types.colidmapper.YesNoDefaultConverter;
import com.calretro.pacs.preferences.PreferenceEnum;
import com.calretro.pacs.preferences.PreferenceManager;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogInOffEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyUserEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntity;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntityEnum;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.CompositeEntityToolbox;
import com.calretro.pacs.services.usermanager.service.entities.DoctypeGroupEntityEnum;
import com.calretro.pacs.services.usermanager.service.entities.DoctypeUserEntityEnum;
import com.calretro.pacs.services.usermanager.service.entities.GroupEntity;
import com.calretro.pacs.services.usermanager.service.entities.GroupEntityEnum;
import com.calretro.pacs.services.usermanager.service.entities.GroupRightsEntity;
import com.calretro.pacs.services.usermanager.service.entities.GroupRightsEntityEnum;
import com.calretro.pacs.services.usermanager.service.entities.GroupVisibleGroupsEntity;
import com.calretro.pacs.services.usermanager.service.entities.GroupVisibleGroupsEntityEnum;
import com.calretro.pacs.services.usermanager.service.entities.MsgBroadcastAckEntityEnum;
import com.calretro.pacs.services.usermanager.service.entities.MsgBroadcastEntityEnum;
import com.calretro.pacs.services.usermanager.service.entities.MsgBroadcastToUsersEntityEnum;
import com.calretro.pacs.services.usermanager.service.entities.MsgElementAckEntityEnum;
import com.calretro.pacs.services.usermanager.service.entities.MsgElementDeletedEntityEnum;
import com.calretro.pacs.services.usermanager.service.entities.MsgElementEntityEnum;
import com.calretro.pacs.services.usermanager.service.entities.MsgElementNewEntityEnum;
import com.calretro.pacs.services.usermanager.service.entities.MsgElementToTargetEntityEnum;
import com.calretro.pacs.services.usermanager.service.entities.MsgThreadToGroupsEntityEnum;
import com.calretro.pacs.services.usermanager.service.entities.MsgThreadToUsersEntityEnum;
import com.calretro.pacs.services.usermanager.service.entities.SearchAcknowledgementEntityEnum;
import com.calretro.pacs.services.usermanager.service.entities.SessionEntityEnum;
import com.calretro.pacs.services.usermanager.service.entities.UserEffectiveRightsEntity;
import com.calretro.pacs.services.usermanager.service.entities.UserEffectiveRightsEntityEnum;
import com.calretro.pacs.services.usermanager.service.entities.UserGroupEntity;
import com.calretro.pacs.services.usermanager.service.entities.UserGroupEntityEnum;
import com.calretro.pacs.services.usermanager.service.entities.UserLocationEntity;
import com.calretro.pacs.services.usermanager.service.entities.UserLocationEntityEnum;
import com.calretro.pacs.services.usermanager.service.entities.UserPracticeEntityEnum;
import com.calretro.pacs.services.usermanager.service.entities.UserRightsEntity;
import com.calretro.pacs.services.usermanager.service.entities.UserRightsEntityEnum;
import com.calretro.pacs.services.usermanager.service.entities.UserWorkstationEntityEnum;
import com.calretro.pacs.services.usermanager.service.entities.UserWorkstationEntityManagerIf;
import com.calretro.pacs.services.usermanager.service.entities.WebViewerSettingsEntityEnum;
import com.calretro.pacs.services.usermanager.service.internal.loginwithkey.UserManagerKeystoreParam;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.CataLog;
import com.calretro.pacs.toolbox.CataLogActionEnum;
import com.calretro.pacs.toolbox.DashletToolbox;
import com.calretro.pacs.toolbox.DiffResult;
import com.calretro.pacs.toolbox.DiffUtils;
import com.calretro.pacs.toolbox.ListDbToolbox;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.LoginServiceToolbox;
import com.calretro.pacs.toolbox.MapDiffResult;
import com.calretro.pacs.toolbox.MoveListsActionsToolbox;
import com.calretro.pacs.toolbox.ServiceContainer;
import com.calretro.pacs.toolbox.UserDirsManager;
import com.calretro.pacs.viewer.reader.ProfileReader;
import com.calretro.pacs.viewer.reader.ServerConfigReader;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.DicomToolbox;
import mellevex.jsputil.MelviLorToolbox;
import mellevex.jsputil.PasswordToolbox;
import mellevex.jsputil.SecurityRecKey;
import mellevex.types.enumeration.IMTypeAR;
import mellevex.types.enumeration.IMTypeut;
import mellevex.types.enumeration.IMTypeyd;
import mellevex.types.string.IMTypePANM;
import mellevex.types.string.IMTypefw;
import mellevex.users.UserDir;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Format;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class UserToolbox extends UserBaseToolbox {
	/**
	 * Shared format of the stored password expiry date, an eight-digit year-month-day string;
	 * persistUser, saveEncodedPassword and rewriteEncodedPassword write with it and
	 * isUserPwExpired parses with it, so changing the pattern makes already stored dates
	 * unparsable, which isUserPwExpired reports as expired.
	 */
	public static final DateTimeFormatter USER_LOGIN_EXP_DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMdd");

	/**
	 * Builds a session Group from its table row by loading the group's rights rows and messaging
	 * visibility rows. A right key that getRight cannot resolve is logged and skipped instead of
	 * failing the whole group, and a null rights list leaves the access list empty. The
	 * forwarding-by-category targets come from the same IMTypefw call for every group, not from
	 * the row.
	 */
	public static Group getGroup(GroupEntity groupEntity) {
		String groupId = groupEntity.getId();
		Group group = new Group(groupId);

		AccessList accessList = new AccessList();
		List<GroupRightsEntity> groupAccesses = getGroupRightsEntityManager().findByGroupId(groupId);

		if (groupAccesses != null) {
			for (GroupRightsEntity gr : groupAccesses) {
				try {
					Right right = getRight(gr.getRightKey());

					// Any access type other than Allow is recorded as a restriction.
					if (gr.getAccessType() == IMTypeAR.Value.Allow) {
						accessList.allow(right);
					} else {
						accessList.restrict(right);
					}
				} catch (NotFoundException ex) {
					Helper.ERRORLOG(ex.getMessage());
				}
			}
		} else {
			Helper.ERRORLOG("Group rights not found:" + groupId);
		}

		group.setAccessList(accessList);

		List<GroupVisibleGroupsEntity> groupVisibleGroupsEntities = getGroupVisibleGroupsEntityManager().findByGroupId(groupId);

		Set<String> visibleGroupIds = new HashSet<>();

		if (groupVisibleGroupsEntities != null) {
			for (GroupVisibleGroupsEntity groupVisibleGroupsEntity : groupVisibleGroupsEntities) {
				visibleGroupIds.add(groupVisibleGroupsEntity.getVisibleGroupId());
			}
		}

		// A group always counts as visible to itself here, whether or not a visibility row for its
		// own id exists.
		if (!visibleGroupIds.contains(groupId)) {
			visibleGroupIds.add(groupId);
		}

		group.setVisibleGroupIdsForMessaging(visibleGroupIds);

		// The stored yes/no/default value is turned into its string form and read back through
		// YesNoDefaultConverter, the reverse of the conversion persistGroup applies when saving.
		group.setLocationNeeded(new YesNoDefaultConverter().stringToValue(IMTypeyd.valueToString(groupEntity.getLocationNeeded())));
		group.setTimezone(groupEntity.getTimezone());
		group.setFailedLogins(groupEntity.getFailedLogins());
		group.setAutoUnlock(groupEntity.getAutoUnlock());
		group.setAuthAgent(groupEntity.getAuthTarget());
		group.setForwardTargets(groupEntity.getForwardTargets());
		group.setCategoryForwardDevs(IMTypefw.getTargetsByCategories());
		return group;
	}

	/**
	 * A null from getEntityNoThrow becomes NotFoundException; many callers in this class catch it
	 * and log it instead of failing.
	 */
	public static Group getGroupByGroupId(String groupId) throws NotFoundException {
		GroupEntity groupEntity = getGroupEntityManager().getEntityNoThrow(groupId);

		if (null == groupEntity) {
			throw new NotFoundException("Group with group id (" + groupId + ") was not found!");
		}

		Group group = getGroup(groupEntity);
		return group;
	}

	/**
	 * Returns an empty list, never null, when the manager yields no list; each group is fully
	 * built by getGroup, so every group costs its own rights and visibility lookups.
	 */
	public static List<Group> getAllGroups() {
		List<Group> groups = new ArrayList<>();
		List<GroupEntity> entityList = getGroupEntityManager().getEntitiesNoThrow();

		if (entityList == null) {
			return groups;
		}

		for (GroupEntity ge : entityList) {
			groups.add(getGroup(ge));
		}

		return groups;
	}
	
	/**
     * Returns the ids of all groups.
     * 
     * @return Set(String) of all group identifier strings.
     */
    public static Set<String> getAllGroupIds() {
        Set<String> groupIdsList = new HashSet<>();
        // Get all groups from Group table.
        List<GroupEntity> groupEntitiesList = getGroupEntityManager().getEntitiesNoThrow();
        // A null list from the manager is treated as no groups, so the result is an empty set
        // rather than null.
        if (groupEntitiesList == null) {
            groupEntitiesList = new ArrayList<>();
        }
        for (GroupEntity groupEntity : groupEntitiesList) {
            String groupId = groupEntity.getId();
            // Null or empty ids are skipped so the set holds only usable identifiers.
            if (groupId != null && !groupId.isEmpty()) {
                groupIdsList.add(groupId);
            }
        }
        return groupIdsList;
    }


	public static boolean isGroupExists(String groupId) {
		return getGroupEntityManager().exists(groupId);
	}

	/**
	 * Merges group access lists and the user's forced rights into the rights the user actually
	 * holds. Among the group lists a restriction from any list wins: with list A allowing R and
	 * list B restricting R, R ends false in either order, because an allow never overwrites an
	 * existing key but a restrict always does. Forced rights are merged the same way among
	 * themselves and then overwrite the group verdicts. Only rights ending true reach
	 * SessionToolbox.createEffectiveRight; a right named by no list is left out.
	 */
	public static EffectiveRight getEffectiveRight(List<AccessList> accessLists, AccessList forcedRights) {
		Map<Right, Boolean> rightsMap = new HashMap<>();

		for (AccessList al : accessLists) {
			// Restrictions are written unconditionally, so an allowance from an earlier list
			// cannot survive a later restriction.
			for (Right r : al.getRestrictedRights()) {
				rightsMap.put(r, false);
			}

			for (Right r : al.getAllowedRights()) {
				if (!rightsMap.containsKey(r)) {
					rightsMap.put(r, true);
				}
			}
		}

		// Null is accepted and leaves the group result as it is.
		if (forcedRights != null) {
			Map<Right, Boolean> f = new HashMap<>();

			for (Right right : forcedRights.getRestrictedRights()) {
				f.put(right, false);
			}

			for (Right right : forcedRights.getAllowedRights()) {
				if (!f.containsKey(right)) {
					f.put(right, true);
				}
			}

			Set<Right> fRightSet = f.keySet();

			// Each forced entry replaces the group verdict, e.g. groups restricting R plus a
			// forced allow of R gives R true, and a forced restriction removes a right every group
			// allows.
			for (Right right : fRightSet) {
				rightsMap.put(right, f.get(right));
			}
		}

		List<Right> allowedRights = rightsMap.entrySet().stream().filter(e -> e.getValue()).map(e -> e.getKey()).collect(Collectors.toList());

		EffectiveRight effectiveRight = SessionToolbox.createEffectiveRight(allowedRights);
		return effectiveRight;
	}

	/**
	 * Loads the per-user overrides from the user rights table. A null or empty id returns null,
	 * which getUser replaces with an empty AccessList; unknown right keys are logged and skipped,
	 * and any access type other than Allow becomes a restriction.
	 */
	public static AccessList getForcedRightsForUser(String userId) {
		if ((userId == null) || (userId.isEmpty())) {
			return null;
		}

		AccessList forcedRights = new AccessList();

		List<UserRightsEntity> userAccesses = getUserRightsEntityManager().findByUserId(userId);

		for (UserRightsEntity ur : userAccesses) {
			try {
				Right right = getRight(ur.getRightKey());

				if (ur.getAccessType() == IMTypeAR.Value.Allow) {
					forcedRights.allow(right);
				} else {
					forcedRights.restrict(right);
				}
			} catch (NotFoundException ex) {
				Helper.ERRORLOG(ex.getMessage());
			}
		}

		return forcedRights;
	}

	/**
	 * Collects each group's access list before merging; the merged result does not depend on the
	 * collection's order because a restriction wins whichever group it comes from.
	 */
	public static EffectiveRight getEffectiveRightFromGroups(Collection<Group> groups, AccessList forcedRights) {
		List<AccessList> accessLists = groups.stream().map(g -> g.getAccessList()).collect(Collectors.toList());
		return getEffectiveRight(accessLists, forcedRights);
	}

	/**
	 * Assembles the session User for an access row: all loadable group memberships, the primary
	 * group, the union of visible messaging group ids, forced rights, locations and whether a
	 * password change must be demanded at login. Groups whose row cannot be loaded are logged and
	 * left out. The primary group is the membership matching the row's group column, else the
	 * first loaded group, or null when none loads.
	 */
	public static User getUser(AccessEntity accessEntity) {
		String userId = accessEntity.getUserId();
		List<UserGroupEntity> userGroupEntities = getUserGroupEntityManager().findByUserId(userId);
		List<Group> userGroups = new ArrayList<>();
		Set<String> userVisibleGroupIds = new HashSet<>();
		Group primaryGroup = null;

		for (UserGroupEntity ug : userGroupEntities) {
			try {
				Group group = UserToolbox.getGroupByGroupId(ug.getGroupId());
				userGroups.add(group);

				// Marks the membership matching the access row's own group column as primary;
				// without a match the fallback after the loop picks the first loaded group.
				if (ug.getGroupId().equals(accessEntity.getGroupId())) {
					primaryGroup = group;
				}

				Set<String> visibleGroupIds = group.getVisibleGroupIdsForMessaging();

				for (String visGroupId : visibleGroupIds) {
					// Null and empty ids are dropped; the contains check only avoids a redundant
					// add to the set.
					if ((visGroupId != null) && !visGroupId.isEmpty() && !userVisibleGroupIds.contains(visGroupId)) {
						userVisibleGroupIds.add(visGroupId);
					}
				}
			} catch (NotFoundException ex) {
				Helper.ERRORLOG(ex.getMessage());
			}
		}

		AccessList forcedRights = UserToolbox.getForcedRightsForUser(userId);
		List<Location> userLocations = LocationToolbox.getLocationsForUser(userId);

		if (forcedRights == null) {
			forcedRights = new AccessList();
		}

		if ((primaryGroup == null) && (userGroups.size() != 0)) {
			primaryGroup = userGroups.get(0);
		}

		User user = new User(accessEntity.getUserId(), accessEntity.getUsername(), userLocations, forcedRights, userGroups, primaryGroup, userVisibleGroupIds);
		
        // Starts from the built-in agent, so if resolution throws NotFoundException the user is
        // handled as built-in and the stored password-change flag still applies.
        String authAgent = AuthAgentEnum.BUILTIN.getValue();
        
        try {
            authAgent = UserToolbox.getResolvedAuthAgent(userId);
        } catch (NotFoundException e) {
            Helper.ERRORLOG("Error while getting authentication agent of user "+userId);
        }
        
        // check password change is not needed
        if (!AuthAgentEnum.BUILTIN.getValue().equals(authAgent)) {
            user.setUserPwCha(false);
        }
        else{
            user.setUserPwCha(accessEntity.getUserPwCha());
            // When no change is already demanded and the revalidation mode is CHANGE, an expired
            // password turns the flag on; e.g. expire type DAYS with a stored date of today or
            // earlier yields true via isUserPwExpired.
            if (!user.isUserPwCha()
                    && UserInfo.USER_REVALIDATE_DATA.CHANGE.equals(UserInfo.USER_REVALIDATE_DATA.getByString(accessEntity.getUserPwRev())))
            {
                user.setUserPwCha(UserToolbox.isUserPwExpired(accessEntity.getUserPwExpire(), accessEntity.getUserPwExpDate(),
                        accessEntity.getUserPwDay(), accessEntity.getUserPwLoginCount()));
            }
        }

		return user;
	}

	/**
	 * An SQLException is only printed, so a database failure reaches the caller as the same
	 * NotFoundException as a missing user.
	 */
	public static User getUserByUserId(String userId) throws NotFoundException {
		AccessEntity accessEntity = null;
		try {
			accessEntity = getAccessEntityManager().getEntity(userId);
		} 
		catch (SQLException e) {
			e.printStackTrace();
		}

		if (null == accessEntity) {
			throw new NotFoundException("User with user id (" + userId + ") was not found!");
		}

		return getUser(accessEntity);
	}

	/**
	 * Builds full User objects one at a time; each runs its own group, rights and location lookups
	 * through getUser.
	 */
	private static List<User> createUsers(List<AccessEntity> accessEntites) {
		List<User> users = new ArrayList<>();

		for (AccessEntity ae : accessEntites) {
			users.add(getUser(ae));
		}

		return users;
	}

	/**
	 * Returns null, not an empty list, when the access table cannot be read, so callers have to
	 * check for null.
	 */
	public static List<User> getAllUsers() {
		try {
			return createUsers(getAccessEntityManager().getEntities());
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Fetches the lightweight user record. The session is optional: with one, the display name
	 * follows the session's preferred name format; with null the raw username is used, which is
	 * how getResolvedAuthAgent and the preference methods call it.
	 */
	public static BaseUser getBaseUser(Session session, String userId) throws NotFoundException {
		AccessEntity access = null;
		try {
			access = getAccessEntityManager().getEntity(userId);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (null == access) {
			throw new NotFoundException("Non existing user: " + userId);
		}
		
		String[] nameFormat = null;
		if(session != null){
			//Mask the name by the preferred name format. 
			nameFormat = IMTypePANM.getListNameFormat(session);
		}

		return createBaseUser(access,nameFormat);
	}

	/**
	 * Copies the access row field by field into a BaseUser; nameFormat only affects the display
	 * name, and null means the raw username is shown.
	 */
	private static BaseUser createBaseUser(AccessEntity access, String[] nameFormat)
	{		BaseUser baseUser = new BaseUser();

		baseUser.setUserId(access.getUserId());
		baseUser.setUserName(access.getUsername());
		baseUser.setPrimaryGroupId(access.getGroupId());
		baseUser.setEmail1(access.getEmail1());
		baseUser.setEmail2(access.getEmail2());
        baseUser.setEmail3(access.getEmail3());
		baseUser.setAddress(access.getAddress());
		baseUser.setPhone1(access.getPhone1());
		baseUser.setPhone2(access.getPhone2());
		baseUser.setUserPwExpire(access.getUserPwExpire());
		baseUser.setUserPwDay(access.getUserPwDay());
		baseUser.setUserPwRev(access.getUserPwRev());
		baseUser.setUserPwCha(access.getUserPwCha());
        baseUser.setUserPwExpDate(access.getUserPwExpDate());
        baseUser.setUserPwLoginCount(access.getUserPwLoginCount());
		baseUser.setAuthAgent(access.getAuthTarget());
		baseUser.setUserLocked(access.isUserLocked());
		baseUser.setLockedSince(access.getLockedSince());
		baseUser.setFailedLogins(access.getFailedLogins());
		baseUser.setAutoUnlock(access.getAutoUnlock());
		baseUser.setActualUnlock(access.getActualUnlock());
		baseUser.setMostUsedLocationIds(access.getMostUsedLocationIds());
		baseUser.setTimezone(access.getTimezone());
		baseUser.setRights(access.getRights());
		baseUser.setUserNote(access.getUserNote());
		baseUser.setRadiologistId(access.getRadiologistId());
		baseUser.setFlag(access.getFlag());
		baseUser.setAckSystem(access.getAckSystem());
		baseUser.setAckWebViewer(access.getAckWebViewer());
		baseUser.setVersion(access.getVersion());
		baseUser.setUserForwardDev(access.getUserForwardDev());
		baseUser.setCodeForPw(access.getCodeForPw());

		// A null location-needed column is not converted, leaving BaseUser's own value in place.
		if (access.getLocationNeeded() != null) {
			baseUser.setUserLocNeeded(IMTypeyd.valueToString(access.getLocationNeeded()));
		}

		baseUser.setRestrictServer(access.getRestrictServer());
		baseUser.setAccountType(access.getAccountType());
		if (nameFormat != null){
			baseUser.setDisplayName(IMTypePANM.displayListText(access.getUsername(),nameFormat));
		}else{
			baseUser.setDisplayName(access.getUsername());
		}
		baseUser.setCreationDate(access.getCreationDate());

		return baseUser;
	}

	/**
	 * Reads the name format once for the whole list rather than per user; a null session leaves
	 * display names as raw usernames.
	 */
	public static List<BaseUser> createBaseUsers(Session session, List<AccessEntity> accessList) {
		List<BaseUser> baseUserList = new ArrayList<>();
		String[] nameFormat = null;
		if(session != null){
			nameFormat = IMTypePANM.getListNameFormat(session);
		}
		for (AccessEntity access : accessList) {
			baseUserList.add(createBaseUser(access, nameFormat));
		}

		return baseUserList;
	}

	/**
	 * As with getAllUsers, a read failure gives null rather than an empty list.
	 */
	public static List<BaseUser> getAllBaseUsers(Session session) {
		try {
			return createBaseUsers(session, getAccessEntityManager().getEntities());
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A null or empty id array returns an empty list without querying; a query failure returns
	 * null.
	 */
	public static List<BaseUser> getBaseUsers(Session session, String[] userids) {
		if ((userids == null) || (userids.length == 0)) {
			return new ArrayList<>();
		}

		try {
			// The cast to Object[] makes the array itself the varargs values instead of a single
			// element.
			return createBaseUsers(session, AccessEntity.MANAGER.getEntitiesByField(AccessEntityEnum.userid, (Object[]) userids));
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Uses the access rows CompositeEntityToolbox returns for the group and builds full User
	 * objects from them.
	 */
	public static List<User> getUsersInGroup(String groupId) {
		List<AccessEntity> accessList = CompositeEntityToolbox.getGroupMemberAccessEntities(groupId);
		return createUsers(accessList);
	}

	public static List<BaseUser> getBaseUsersInGroup(Session session, String groupId) {
		List<AccessEntity> accessList = CompositeEntityToolbox.getGroupMemberAccessEntities(groupId);
		return createBaseUsers(session, accessList);
	}

	/**
	 * A database error is reported as false, the same as a missing user; addUserWithEncodedPw
	 * relies on this check before inserting.
	 */
	public static boolean isUserExists(String userId) {
		try {
			return getAccessEntityManager().exists(userId);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns 0 when the count query fails.
	 */
	public static int getUserCount() {
		try {
			return getAccessEntityManager().getEntitiesCount();
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Tells whether the stored password accepts an empty input by running the normal password
	 * check with an empty string against the stored encoded value. A missing user, or a read
	 * failure that leaves the row null, also returns true.
	 */
	public static boolean isPasswordEmpty(String userId) {
		AccessEntity accessEntity = null;

		try {
			accessEntity = getAccessEntityManager().getEntity(userId);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (null == accessEntity) {
			return true;
		}

		return Helper.checkPwd("", accessEntity.getPassword());
	}

	/**
	 * Builds the editable UserInfo: contact and password-policy fields from the access row, the
	 * user's locations and most used locations, groups with the primary group, forced rights and
	 * the effective rights computed from them. A missing row, or a read error that leaves it null,
	 * throws NotFoundException.
	 */
	public static UserInfo getUserInfo(String userId) throws NotFoundException {
		AccessEntity accessEntity = null;

		try {
			accessEntity = getAccessEntityManager().getEntity(userId);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (null == accessEntity) {
			throw new NotFoundException("Non existing user: " + userId);
		}

		List<Location> allLocations = LocationToolbox.getLocationsForUser(userId);
		List<Location> mostUsedLocations = new ArrayList<>();

		// Keeps the stored most-used order but only ids still among the user's assigned locations,
		// and drops repeats; e.g. stored ids 3, 7, 3 with assigned locations 3 and 5 yield only
		// location 3.
		for (int locId : accessEntity.getMostUsedLocationIds()) {
			Optional<Location> optLoc = allLocations.stream().filter(l -> (l.getId() == locId)).findFirst();

			if (optLoc.isPresent()) {
				Location loc = optLoc.get();

				if (!mostUsedLocations.stream().anyMatch(l -> (l.getId() == loc.getId()))) {
					mostUsedLocations.add(loc);
				}
			}
		}

		List<UserGroupEntity> userGroupEntities = getUserGroupEntityManager().findByUserId(accessEntity.getUserId());
		Group primaryGroup = null;
		Set<Group> userGroups = new HashSet<>();

		// A group that cannot be loaded is printed and skipped. The first loaded group is primary
		// until the membership matching the row's group column appears and replaces it; e.g.
		// memberships B then A with column A give A, and with column C give B.
		for (UserGroupEntity ug : userGroupEntities) {
			try {
				Group group = getGroupByGroupId(ug.getGroupId());
				userGroups.add(group);

				if (ug.getGroupId().equals(accessEntity.getGroupId())) {
					primaryGroup = group;
				}

				if (primaryGroup == null) {
					primaryGroup = group;
				}
			} catch (NotFoundException ex) {
				ex.printStackTrace();
			}
		}

		// Null only for an empty id; getEffectiveRightFromGroups accepts a null value here.
		AccessList forcedRights = getForcedRightsForUser(userId);

		UserInfo userInfo = new UserInfo();
		userInfo.setUserId(userId);
		userInfo.setFullName(accessEntity.getUsername());
		userInfo.setEmail1(accessEntity.getEmail1());
		userInfo.setEmail2(accessEntity.getEmail2());
        userInfo.setEmail3(accessEntity.getEmail3());
		userInfo.setAddress(accessEntity.getAddress());
		userInfo.setPhone1(accessEntity.getPhone1());
		userInfo.setPhone2(accessEntity.getPhone2());
		userInfo.setUserPwExpire(accessEntity.getUserPwExpire());
		userInfo.setUserPwDay(accessEntity.getUserPwDay());
		userInfo.setUserPwLoginCount(accessEntity.getUserPwLoginCount());
		userInfo.setUserPwRev(accessEntity.getUserPwRev());
		userInfo.setUserPwCha(accessEntity.getUserPwCha());
		userInfo.setUserPwExpDate(accessEntity.getUserPwExpDate());
		userInfo.setUserLocked(accessEntity.isUserLocked());
		userInfo.setFailedLogins(accessEntity.getFailedLogins());
		userInfo.setAutoUnlock(accessEntity.getAutoUnlock());
		userInfo.setMostUsedLocations(mostUsedLocations);
		userInfo.setLocations(allLocations);
		// Effective rights are recomputed from the loaded groups and forced rights, not read from
		// the effective rights table.
		userInfo.setEffectiveRights(getEffectiveRightFromGroups(userGroups, forcedRights));
		userInfo.setTimezone(accessEntity.getTimezone());
		userInfo.setGroups(userGroups);
		userInfo.setForcedRights(forcedRights);
		userInfo.setUserNote(accessEntity.getUserNote());
		userInfo.setRadiologistId(accessEntity.getRadiologistId());
		userInfo.setAckSystem(accessEntity.getAckSystem());
		userInfo.setAckWebViewer(accessEntity.getAckWebViewer());
		userInfo.setUserForwardDev(accessEntity.getUserForwardDev());
		userInfo.setUserLocNeeded(new YesNoDefaultConverter().stringToValue(IMTypeyd.valueToString(accessEntity.getLocationNeeded())));
		userInfo.setRestrictServer(accessEntity.getRestrictServer());
		userInfo.setPrimaryGroup(primaryGroup);
		userInfo.setAuthAgent(accessEntity.getAuthTarget());
		// The stored account type string is mapped back to its enum through IMTypeut, the reverse
		// of the valueToString call in persistUser.
		userInfo.setAccountType(IMTypeut.stringToValue(accessEntity.getAccountType()));

		return userInfo;
	}

	/**
	 * Compares the group ids stored for the user with those in userInfo; persistUserGroup deletes
	 * the memberships listed as removed and inserts those listed as added.
	 */
	public static DiffResult<String> getUserGroupChanges(UserInfo userInfo) {
		List<UserGroupEntity> existingUserGroupsList = getUserGroupEntityManager().findByUserId(userInfo.getUserId());
		Set<String> existingUserGroups = existingUserGroupsList.stream().map(g -> g.getGroupId()).collect(Collectors.toSet());
		Set<String> newUserGroups = userInfo.getGroups().stream().map(g -> g.getId()).collect(Collectors.toSet());

		/* Calculate changes. */
		return DiffUtils.Diff(existingUserGroups, newUserGroups);
	}

	/**
	 * Diffs the stored forced rights against those in userInfo and fills both caller-supplied maps
	 * as outputs, so persistUser can look up the old and new access of each key. In the new map a
	 * restriction overwrites an allowance of the same id because restricted rights are put second.
	 * Collectors.toMap throws IllegalStateException if two stored rows share a right key.
	 */
	public static MapDiffResult<String, Boolean> getUserRightChanges(UserInfo userInfo, Map<String, Boolean> oldUserRightsMap, Map<String, Boolean> newUserRightsMap) {
		List<UserRightsEntity> userRightsEntityList = getUserRightsEntityManager().findByUserId(userInfo.getUserId());

		// Both maps are cleared first, so whatever the caller passed in is discarded and only this
		// method's contents remain for persistUser to read.
		oldUserRightsMap.clear();
		oldUserRightsMap.putAll(userRightsEntityList.stream().collect(Collectors.toMap(UserRightsEntity::getRightKey, e -> (e.getAccessType() == IMTypeAR.Value.Allow))));

		newUserRightsMap.clear();

		AccessList forcedRightsAccList = userInfo.getForcedRights();

		for (Right right : forcedRightsAccList.getAllowedRights()) {
			newUserRightsMap.put(right.getId(), Boolean.TRUE);
		}

		for (Right right : forcedRightsAccList.getRestrictedRights()) {
			newUserRightsMap.put(right.getId(), Boolean.FALSE);
		}

		/* Calculate changes. */
		return DiffUtils.DiffMaps(oldUserRightsMap, newUserRightsMap);
	}

	/**
	 * Applies membership changes, then re-derives the effective rights those groups may affect.
	 * Leaving a group can take away its allowances and lift its restrictions, so its allowed
	 * rights become deletion candidates and its restricted ones insertion candidates; joining does
	 * the reverse. Membership rows change before the re-check, so the database query in the
	 * helpers sees the new membership. Rights the user has forced either way are skipped.
	 */
	public static void persistUserGroup(String userId, AccessList forcedRights, DiffResult<String> groupChanges) throws NotFoundException {
		Set<Right> wannabeInsertedGroupRights = new HashSet<>();
		Set<Right> wannabeDeletedGroupRights = new HashSet<>();

		for (String groupId : groupChanges.getRemoved()) {
			getUserGroupEntityManager().remove(userId, groupId);
			// The removed group's row must still exist, because its access list is read after the
			// membership row is deleted; otherwise NotFoundException stops the remaining changes.
			Group removedGroup = getGroupByGroupId(groupId);
			wannabeDeletedGroupRights.addAll(Arrays.asList(removedGroup.getAccessList().getAllowedRights()));
			wannabeInsertedGroupRights.addAll(Arrays.asList(removedGroup.getAccessList().getRestrictedRights()));
		}

		for (String groupId : groupChanges.getAdded()) {
			UserGroupEntity uge = new UserGroupEntity();
			uge.setUserId(userId);
			uge.setGroupId(groupId);
			try {
				// A failed insert goes to Helper.defaultCatch and the group's rights are still
				// re-checked.
				getUserGroupEntityManager().persist(uge);
			} catch (SQLException e) {
				Helper.defaultCatch(e);
			}
			
			Group addedGroup = getGroupByGroupId(groupId);
			wannabeInsertedGroupRights.addAll(Arrays.asList(addedGroup.getAccessList().getAllowedRights()));
			wannabeDeletedGroupRights.addAll(Arrays.asList(addedGroup.getAccessList().getRestrictedRights()));
		}

		// Only rights the user has not forced are re-checked, since persistUser writes the
		// effective row of a forced right directly.
		for (Right right : wannabeInsertedGroupRights) {
			if (Access.DONTCARE.equals(forcedRights.getAccess(right))) {
				insertEffectiveRightIfAllowed(userId, right.getId());
			}
		}

		// A right can be in both sets when one group is left and another joined; insertion runs
		// first and deletion only removes it if the groups no longer allow it, so the final row
		// matches the current groups.
		for (Right right : wannabeDeletedGroupRights) {
			if (Access.DONTCARE.equals(forcedRights.getAccess(right))) {
				deleteEffectiveRightIfNotAllowed(userId, right.getId());
			}
		}
	}

    /**
     * Collects the email slots whose new value is non-blank and differs from the stored one, keyed
     * by slot index 0 to 2 in slot order; e.g. editing only email2 gives {1=new value}. A blank
     * slot is never reported, so clearing an address triggers no duplicate check.
     */
    private static Map<Integer, String> getChangedEmails(final AccessEntity oldAe, final UserInfo userInfo) {
        Map<Integer, String> result = new LinkedHashMap<>(); 

        if (userInfo.getEmail1() != null && !userInfo.getEmail1().isBlank()) {
            if (!userInfo.getEmail1().equals(oldAe.getEmail1())) {
                result.put(0, userInfo.getEmail1());
            }
        }
        if (userInfo.getEmail2() != null && !userInfo.getEmail2().isBlank()) {
            if (!userInfo.getEmail2().equals(oldAe.getEmail2())) {
                result.put(1, userInfo.getEmail2());
            }
        }
        if (userInfo.getEmail3() != null && !userInfo.getEmail3().isBlank()) {
            if (!userInfo.getEmail3().equals(oldAe.getEmail3())) {
                result.put(2, userInfo.getEmail3());
            }
        }

        return result;
    }
    
    /**
     * Same rule as getChangedEmails for the two phone slots, keyed 0 and 1.
     */
    private static Map<Integer, String> getChangedPhones(final AccessEntity oldAe, final UserInfo userInfo) {
        Map<Integer, String> result = new LinkedHashMap<>(); 

        if (userInfo.getPhone1() != null && !userInfo.getPhone1().isBlank()) {
            if (!userInfo.getPhone1().equals(oldAe.getPhone1())) {
                result.put(0, userInfo.getPhone1());
            }
        }
        if (userInfo.getPhone2() != null && !userInfo.getPhone2().isBlank()) {
            if (!userInfo.getPhone2().equals(oldAe.getPhone2())) {
                result.put(1, userInfo.getPhone2());
            }
        }

        return result;
    }

	/**
	 * Writes a user's access row, then for admins the forced rights and group memberships, then
	 * syncs locations. The primary-group, multilevel-login, usage-limit and duplicate-contact
	 * checks all run before this method writes anything, so a rejected save leaves the tables as
	 * they were. For a new user an empty AccessEntity with an empty rights column serves as the
	 * old row.
	 */
	private static void persistUser(UserInfo userInfo, String encodedPw, boolean hasAdminOrSuppRight, boolean ignoreMfaValidation)
			throws NotFoundException, UserRightException, SQLException, ContactException, SessionException
	{
		if (userInfo.getPrimaryGroup() == null)
        {
			throw new NotFoundException("User (" + userInfo.getUserId() + ") doesn't have a primary group!");
		}
		
        // Webservice accounts skip the multilevel-login check; for other accounts it runs unless
        // ignoreMfaValidation is set, and a failing user is rejected with
        // ContactDetailsRequiredException.
        if (!UserAccountTypeEnum.webservice.equals(userInfo.getAccountType()))
        {
            if (!ignoreMfaValidation && !MultilevelAuthToolbox.isUserLoginPossible(userInfo))
            {
                throw new ContactDetailsRequiredException("Fields required by multilevel login cannot be empty");
            }
		}
		
		MaxUsageRightCheckToolbox.check(userInfo);

		AccessEntity oldAe = getAccessEntityManager().getEntity(userInfo.getUserId());
		boolean newUser = false;
		
		if (null == oldAe)
        {
			newUser = true;
			oldAe = new AccessEntity();
			oldAe.setRights("");
		} // End if.

        // Duplicate contacts are checked only when the security configuration does not permit them
        // (falling back to the key's own default) and MFA validation is not being ignored.
        boolean permitDupContacts = "true".equals(IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optPermitDupContacts.toString(), SecurityRecKey.optPermitDupContacts.getDefaultValue()));

        // Check if the new user's email or any other user's email are the same.
        if (!ignoreMfaValidation && !permitDupContacts) {
            // Only changed, non-blank slots are checked against the set getDistinctEmails returns
            // for this user id; EmailExistsException carries every clashing slot index, e.g. [0,
            // 2] when email1 and email3 both clash.
            Map<Integer, String> changedEmails = getChangedEmails(oldAe, userInfo);
            if (changedEmails != null && changedEmails.size() > 0) {
                Set<String> existingEmails = getAccessEntityManager().getDistinctEmails(userInfo.getUserId()); 
                List<Integer> existingMailIndices = new ArrayList<>();
                for (Map.Entry<Integer, String> mailEntry : changedEmails.entrySet()) {
                    if (existingEmails.contains(mailEntry.getValue())) {
                        existingMailIndices.add(mailEntry.getKey());
                    }
                }
                if (existingMailIndices.size() > 0) {
                    throw new EmailExistsException(existingMailIndices);
                }
            }
            
            // Check if the new user's phone or any other user's phone are the same.
            Map<Integer, String> changedPhones = getChangedPhones(oldAe, userInfo);
            // Same check for phones, throwing PhoneExistsException with the clashing slot indices,
            // e.g. [1] when only phone2 clashes.
            if (changedPhones != null && changedPhones.size() > 0) {
                Set<String> existingPhones = getAccessEntityManager().getDistinctPhones(userInfo.getUserId()); 
                List<Integer> existingPhoneIndices = new ArrayList<>();
                for (Map.Entry<Integer, String> entry : changedPhones.entrySet()) {
                    if (existingPhones.contains(entry.getValue())) {
                        existingPhoneIndices.add(entry.getKey());
                    }
                }
                if (existingPhoneIndices.size() > 0) {
                    throw new PhoneExistsException(existingPhoneIndices);
                }
            }
        }
		
		// The row is rebuilt from scratch rather than edited, so the rights column and creation
		// date have to be carried over from the old row explicitly.
		AccessEntity ae = new AccessEntity();
		ae.setUserId(userInfo.getUserId());
		ae.setPassword(encodedPw);
		ae.setUsername(userInfo.getFullName());
		ae.setEmail1(userInfo.getEmail1());
		ae.setEmail2(userInfo.getEmail2());
        ae.setEmail3(userInfo.getEmail3());
		ae.setAddress(userInfo.getAddress());
		ae.setPhone1(userInfo.getPhone1());
		ae.setPhone2(userInfo.getPhone2());
		ae.setUserPwExpire(userInfo.getUserPwExpire().getName());
		ae.setUserPwDay(userInfo.getUserPwDay());
		ae.setAuthTarget(userInfo.getAuthAgent());
		ae.setAccountType(IMTypeut.valueToString(userInfo.getAccountType()));
		
        // When the expiry type changes the login counter restarts at 0 and, for DAYS, the expiry
        // date becomes today plus userPwDay in yyyyMMdd form (userPwDay 30 gives the date 30 days
        // ahead); other types clear the date. userInfo itself is updated, so the caller sees these
        // values.
        if (!ae.getUserPwExpire().equals(oldAe.getUserPwExpire()))
        {
            userInfo.setUserPwLoginCount(0);
            if (UserInfo.USER_PW_EXPIRE_TYPE.DAYS.equals(userInfo.getUserPwExpire()))
            {
                userInfo.setUserPwExpDate(LocalDate.now().plusDays(userInfo.getUserPwDay()).format(USER_LOGIN_EXP_DATE_FORMATTER));
            }
            else
            {
                userInfo.setUserPwExpDate("");
            }
        }
        
		ae.setUserPwLoginCount(userInfo.getUserPwLoginCount());
		// A password that never expires stores an empty revalidation mode; otherwise the mode's
		// name is stored.
		if (UserInfo.USER_PW_EXPIRE_TYPE.NEVER.equals(userInfo.getUserPwExpire()))
        {
            ae.setUserPwRev("");
        }
        else
        {
            ae.setUserPwRev(userInfo.getUserPwRev().getName());
        }
		ae.setUserPwCha(userInfo.isUserPwCha());
		ae.setUserPwExpDate(userInfo.getUserPwExpDate());
		ae.setFailedLogins(userInfo.getFailedLogins());
		ae.setAutoUnlock(userInfo.getAutoUnlock());
		ae.setMostUsedLocationIds(userInfo.getMostUsedLocations().stream().map(l -> l.getId()).collect(Collectors.toList()));
		ae.setTimezone(userInfo.getTimezone());
		ae.setGroupId(userInfo.getPrimaryGroup().getId());
		ae.setRights(oldAe.getRights());
		ae.setUserNote(userInfo.getUserNote());
		ae.setRadiologistId(userInfo.getRadiologistId());
		// Flag, version and codeForPw are reset on every save, for new and edited users alike.
		ae.setFlag("U");
		ae.setAckSystem(userInfo.isAckSystem());
		ae.setAckWebViewer(userInfo.isAckWebViewer());
		ae.setVersion(0);
		ae.setUserForwardDev(userInfo.getUserForwardDev());
		ae.setCodeForPw("");
		ae.setLocationNeeded(IMTypeyd.stringToValue(new YesNoDefaultConverter().valueToString(userInfo.getUserLocNeeded())));
		ae.setRestrictServer(userInfo.getRestrictServer());
		// The creation time is stamped only for a new user; edits keep the stored one.
		ae.setCreationDate(newUser ? new Date() : oldAe.getCreationDate());
		getAccessEntityManager().persist(ae);

		/* Handle user rights only if we are admin. */
		if (hasAdminOrSuppRight) {
			/* User rights. */
			Map<String, Boolean> oldUserRightsMap = new HashMap<>();
			Map<String, Boolean> newUserRightsMap = new HashMap<>();
			// Without admin or support rights the forced rights and memberships in userInfo are
			// ignored and the stored ones stay.
			MapDiffResult<String, Boolean> rightChanges = getUserRightChanges(userInfo, oldUserRightsMap, newUserRightsMap);

			// A removed forced right hands the decision back to the groups: a former forced allow
			// is deleted unless a group allows the right, and a former forced restriction is
			// inserted only if a group allows it.
			for (String rightKey : rightChanges.getRemoved()) {
				getUserRightsEntityManager().remove(userInfo.getUserId(), rightKey);

				if (oldUserRightsMap.get(rightKey)) {
					deleteEffectiveRightIfNotAllowed(userInfo.getUserId(), rightKey);
				} else {
					insertEffectiveRightIfAllowed(userInfo.getUserId(), rightKey);
				}
			}

			// An added forced right decides the effective row directly with no group check: allow
			// inserts it, restrict deletes it.
			for (String rightKey : rightChanges.getAdded()) {
				UserRightsEntity ure = new UserRightsEntity();
				ure.setUserId(userInfo.getUserId());
				ure.setRightKey(rightKey);
				IMTypeAR.Value accessType = (newUserRightsMap.get(rightKey)? IMTypeAR.Value.Allow : IMTypeAR.Value.Restrict);
				ure.setAccessType(accessType);
				getUserRightsEntityManager().persist(ure);

				if (IMTypeAR.Value.Allow.equals(accessType)) {
					insertEffectiveRight(userInfo.getUserId(), rightKey);
				} else {
					deleteEffectiveRight(userInfo.getUserId(), rightKey);
				}
			}

			// Changed entries carry the new access and are applied the same direct way as added
			// ones.
			for (Map.Entry<String, Boolean> rightEntry : rightChanges.getChanged()) {
				UserRightsEntity ure = new UserRightsEntity();
				ure.setUserId(userInfo.getUserId());
				ure.setRightKey(rightEntry.getKey());
				IMTypeAR.Value accessType = (rightEntry.getValue()? IMTypeAR.Value.Allow : IMTypeAR.Value.Restrict);
				ure.setAccessType(accessType);
				getUserRightsEntityManager().persist(ure);

				if (IMTypeAR.Value.Allow.equals(accessType)) {
					insertEffectiveRight(userInfo.getUserId(), rightEntry.getKey());
				} else {
					deleteEffectiveRight(userInfo.getUserId(), rightEntry.getKey());
				}
			}

			/* Add and remove user to groups. */
			DiffResult<String> groupChanges = getUserGroupChanges(userInfo);
			// Memberships are applied after forced rights and receive the new forced access list
			// from userInfo, which decides which group rights get re-checked.
			persistUserGroup(userInfo.getUserId(), userInfo.getForcedRights(), groupChanges);
		}

		/* Handle locations. */
		List<Location> userLocationsList = LocationToolbox.getLocationsForUser(userInfo.getUserId());
		// Location ids are turned into strings for the diff and parsed back to int before each
		// table change; a value that fails to parse is logged and skipped. This step runs for
		// every caller, admin or not.
		Set<String> userLocationIdsSet = userLocationsList.stream().map(l -> Integer.toString(l.getId())).collect(Collectors.toSet());
		Set<String> newUserLocationIdsSet = userInfo.getLocations().stream().map(l -> Integer.toString(l.getId())).collect(Collectors.toSet());
		DiffResult<String> locationChanges = DiffUtils.Diff(userLocationIdsSet, newUserLocationIdsSet);

		for (String strLocationId : locationChanges.getRemoved()) {
			try {
				int locationId = Integer.parseInt(strLocationId);
				getUserLocationEntityManager().remove(userInfo.getUserId(), locationId);
			} catch (NumberFormatException nfe) {
				Helper.ERRORLOG(Helper.throwable2String(nfe));
			}
		}

		for (String strLocationId : locationChanges.getAdded()) {
			int locationId = 0;

			try {
				locationId = Integer.parseInt(strLocationId);
			} catch (NumberFormatException nfe) {
				Helper.ERRORLOG(Helper.throwable2String(nfe));
				continue;
			}

			UserLocationEntity ule = new UserLocationEntity();
			ule.setUserId(userInfo.getUserId());
			ule.setLocationId(locationId);
			// Newly assigned locations are never marked as the user's default.
			ule.setBDefaultForUser(IMTypeyd.stringToValue("no"));
			getUserLocationEntityManager().persistNoThrow(ule);
		}
	}

	/**
	 * Validates a non-empty password against the password policy, wrapping any failure's message
	 * in InvalidPasswordException, then encodes it and adds the user. A null or empty password
	 * skips validation and stores an empty encoded value.
	 */
	public static void addUser(Session session, UserInfo userInfo, String password, boolean ignoreMfaValidation)
			throws AlreadyExistsException, NotFoundException, InvalidPasswordException, UserRightException, SQLException, ContactException, SessionException
	{ 
		if (password != null && !"".equals(password)) {
			try {
				PasswordToolbox.checkNewPassword(password);
			}
			catch (Throwable e) {
				throw new InvalidPasswordException(e.getMessage());
			}
			String encodedPw = Helper.encodePwdNoThrow(password);
			UserToolbox.addUserWithEncodedPw(session, userInfo, encodedPw, ignoreMfaValidation);
		} 
		else {
			// empty password: store an empty encoded password
			UserToolbox.addUserWithEncodedPw(session, userInfo, "", ignoreMfaValidation);
		}
	}
	
	/**
	 * Refuses an existing id, then saves with full admin handling so forced rights and groups are
	 * written. When a source user is named, its server config, profile, lists and dashlets are
	 * copied to the new id; each copy step catches only its own listed exception, so one failing
	 * copy is logged without stopping the others or undoing the new user.
	 */
	public static void addUserWithEncodedPw(Session session, UserInfo userInfo, String encodedPw 
			, boolean ignoreMfaValidation)
		throws AlreadyExistsException, NotFoundException, UserRightException, SQLException, ContactException, SessionException
	{
        if (isUserExists(userInfo.getUserId()))
        {
            throw new AlreadyExistsException("User (" + userInfo.getUserId() + ") already exists!");
        }

        persistUser(userInfo, encodedPw, true, ignoreMfaValidation);
        
        if (userInfo.getCopySettingsFromUser() != null)
        {
            //copy server config
            try {
                ServerConfigReader.copyUserSettings(userInfo.getCopySettingsFromUser(), userInfo.getUserId());
                ProfileReader.copyUserSettings(userInfo.getCopySettingsFromUser(), userInfo.getUserId());
            } catch (OwnXMLParseException e) {
                Helper.EXCEPTIONLOG(e);
            }
            
            //copy lists
            try {
                ListDbToolbox.copyUserLists(session,userInfo.getCopySettingsFromUser(),userInfo.getUserId());
            } catch (EPException e) {
                Helper.EXCEPTIONLOG(e);
            }
            
          //copy dashlets
            try {
                DashletToolbox.copyUserDashlat(userInfo.getCopySettingsFromUser(), userInfo.getUserId());
            } catch (IOException e) {
                Helper.EXCEPTIONLOG(e);
            }
        }

	}

	/**
	 * Requires an existing row and keeps its stored encoded password, so editing never changes the
	 * password; the id read from the row is written into userInfo before saving.
	 */
	public static void editUser(UserInfo userInfo, boolean hasAdminOrSuppRight, boolean ignoreMfaValidation)
		throws NotFoundException, UserRightException, SQLException, ContactException, SessionException
	{
		AccessEntity origAe = getAccessEntityManager().getEntity(userInfo.getUserId());

		if (null == origAe) {
			throw new NotFoundException("User (" + userInfo.getUserId() + ") doesn't exists!");
		}

		userInfo.setUserId(origAe.getUserId());
		persistUser(userInfo, origAe.getPassword(), hasAdminOrSuppRight, ignoreMfaValidation);
	}

	/**
	 * Checks the old password against the stored value before the new one against the policy, so a
	 * wrong old password is reported as NotMatchingPasswords even when the new one is also
	 * invalid.
	 */
	private static void checkPassword(AccessEntity ae, String oldPassword, String newPassword)
		throws NotMatchingPasswords, InvalidPasswordException
	{
		if (!Helper.checkPwd(oldPassword, ae.getPassword())) {
			throw new NotMatchingPasswords("The provided old password doesn't match the password stored for user (" + ae.getUserId() + ")!");
		}

		try {
			PasswordToolbox.checkNewPassword(newPassword);
		} catch (Throwable e) {
			throw new InvalidPasswordException(e.getMessage());
		}
	}
	
	/**
	 * Public variant that loads the row first; it only validates and stores nothing.
	 */
	public static void checkPassword(String userId, String oldPassword, String newPassword)
			throws NotFoundException, NotMatchingPasswords, InvalidPasswordException, SQLException
	{
		AccessEntity ae = getAccessEntityManager().getEntity(userId);

		if (null == ae) {
			throw new NotFoundException("User (" + userId + ") doesn't exists!");
		}

		checkPassword(ae, oldPassword, newPassword);
	}

	/**
	 * Stores a new encoded password for a user changing it themselves. With revalidation mode
	 * CHANGE the expiry window restarts: DAYS sets a date userPwDay days ahead, LOGINS resets the
	 * login counter, other types change neither. The forced-change flag is cleared in every case.
	 */
	private static void saveEncodedPassword(AccessEntity ae, String encNewPassword) throws SQLException
	{
		// Check was the user changed his temporary password. If yes set it back to normal mode.
        ae.setPassword(encNewPassword);
        if (UserInfo.USER_REVALIDATE_DATA.CHANGE.equals(UserInfo.USER_REVALIDATE_DATA.getByString(ae.getUserPwRev())))
        {
            switch (UserInfo.USER_PW_EXPIRE_TYPE.getByString(ae.getUserPwExpire()))
            {
                case DAYS:
                    ae.setUserPwExpDate(LocalDate.now().plusDays(ae.getUserPwDay()).format(USER_LOGIN_EXP_DATE_FORMATTER));
                    break;
                case LOGINS:
                    ae.setUserPwLoginCount(0);
                    break;
                default:

            }
        }
		ae.setUserPwCha(false);
		getAccessEntityManager().persist(ae);
	}

	/**
	 * Loads the row by id and throws NotFoundException when missing, then stores the already
	 * encoded value with the same expiry handling.
	 */
	public static void saveEncodedPassword(String userId, String encNewPw) throws SQLException, NotFoundException, NotMatchingPasswords
	{
		AccessEntity ae = getAccessEntityManager().getEntity(userId);

		if (null == ae) {
			throw new NotFoundException("User (" + userId + ") doesn't exists!");
		}

		// Check was the user changed his temporary password. If yes set it back to normal mode.
		saveEncodedPassword(ae, encNewPw);
	}

	/**
	 * Checks the old password and the policy, encodes, then stores; nothing is written if either
	 * check fails.
	 */
	public static void changePassword(String userId, String oldPassword, String newPassword)
			throws NotFoundException, NotMatchingPasswords, InvalidPasswordException, SQLException
	{
		AccessEntity ae = getAccessEntityManager().getEntity(userId);

		if (null == ae) {
			throw new NotFoundException("User (" + userId + ") doesn't exists!");
		}

		checkPassword(ae, oldPassword, newPassword);
		
        String encNewPassword = Helper.encodePwdNoThrow(newPassword);
        saveEncodedPassword(ae, encNewPassword);
	}

	/**
	 * Validates the new password against the policy only, with no old password, encodes it and
	 * stores it through rewriteEncodedPassword.
	 */
	public static void rewritePassword(String userId, String password)
			throws NotFoundException, InvalidPasswordException, SQLException
	{
	    try {
	        PasswordToolbox.checkNewPassword(password);
	    }
	    catch (Throwable e) {
	        throw new InvalidPasswordException(e.getMessage());
	    }
	    
	    String encodedPw = Helper.encodePwdNoThrow(password);
	    
	    rewriteEncodedPassword(userId, encodedPw);
	}
	
	/**
	 * Delegates with convertOnly false, so the expiry window restarts when the revalidation mode
	 * is ADMIN.
	 */
	public static void rewriteEncodedPassword(String userId, String encodedPw)
            throws NotFoundException, SQLException
    {
	    rewriteEncodedPassword(userId, encodedPw, false);
	}
	
	/**
	 * Replaces the stored encoded password. Unlike saveEncodedPassword, the expiry window restarts
	 * for revalidation mode ADMIN rather than CHANGE, and the forced-change flag is left as it is.
	 * convertOnly true stores the value and leaves every expiry field unchanged.
	 */
	public static void rewriteEncodedPassword(String userId, String encodedPw, boolean convertOnly)
			throws NotFoundException, SQLException 
	{
		AccessEntity ae = getAccessEntityManager().getEntity(userId);
		
		if (null == ae) {
			throw new NotFoundException("User (" + userId + ") doesn't exists!");
		}

		ae.setPassword(encodedPw);
		
		if(!convertOnly && UserInfo.USER_REVALIDATE_DATA.ADMIN.equals(UserInfo.USER_REVALIDATE_DATA.getByString(ae.getUserPwRev()))) {
			switch (UserInfo.USER_PW_EXPIRE_TYPE.getByString(ae.getUserPwExpire())) {
				case DAYS:
					ae.setUserPwExpDate(LocalDate.now().plusDays(ae.getUserPwDay()).format(USER_LOGIN_EXP_DATE_FORMATTER));
					break;
				case LOGINS:
					ae.setUserPwLoginCount(0);
					break;
				default:
			}
		}
		getAccessEntityManager().persist(ae);
	}

	/**
	 * Removes the user's forced rights, memberships, locations and effective rights, then marks
	 * the access row deleted, commits it and clears the workstation rows. A read failure ends as
	 * NotFoundException; a commit failure is logged and printed but not thrown, so the caller
	 * cannot tell it from success.
	 */
	public static void deleteUser(String userId) throws NotFoundException {
		AccessEntity ae = null;
		
		try {
			ae = getAccessEntityManager().getEntity(userId);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		if (null == ae) {
			throw new NotFoundException("User (" + userId + ") doesn't exists!");
		}

		getUserRightsEntityManager().remove(userId);
		getUserGroupEntityManager().removeByUserId(userId);
		getUserLocationEntityManager().remove(userId);
		deleteEffectiveRights(userId);
		
		try {
			ae.setDeleted();
			ae.commit();
			getUserWorkstationEntityManager().remove(userId);
		} catch (SQLException e) {
			Helper.defaultCatch(e);
			e.printStackTrace();
		}	
	}

	/**
	 * Same diff as getUserRightChanges for a group's rights: both caller maps are filled, a
	 * restriction overwrites an allowance of the same id in the new map, and Collectors.toMap
	 * throws IllegalStateException if two stored rows share a key.
	 */
	public static MapDiffResult<String, Boolean> getGroupRightChanges(Group group, Map<String, Boolean> oldGroupRights, Map<String, Boolean> newGroupRights) {
		List<GroupRightsEntity> existingGroupRightsList = getGroupRightsEntityManager().findByGroupId(group.getId());
		Map<String, Boolean> existingGroupRights = existingGroupRightsList.stream().collect(Collectors.toMap(GroupRightsEntity::getRightKey, e -> (e.getAccessType() == IMTypeAR.Value.Allow)));

		oldGroupRights.clear();
		oldGroupRights.putAll(existingGroupRights);
		newGroupRights.clear();

		/* Rights from the Group object. */
		for (Right r : group.getAccessList().getAllowedRights()) {
			newGroupRights.put(r.getId(), true);
		}

		for (Right r : group.getAccessList().getRestrictedRights()) {
			newGroupRights.put(r.getId(), false);
		}

		/* Calculate changes. */
		return DiffUtils.DiffMaps(existingGroupRights, newGroupRights);
	}

	/**
	 * Saves a group after the usage-limit check, then syncs its rights and visible groups by diff.
	 * The hard-rights column is carried over from the stored row, or empty for a new group. Each
	 * added, removed or changed right is pushed to members through
	 * updateGroupMemberEffectiveRights. Insert failures go to Helper.defaultCatch without stopping
	 * the remaining changes, so a failure can leave the group partly saved.
	 */
	public static void persistGroup(Group group) throws UserRightException {
		/* Most of this should be done transactionally. */
		MaxUsageRightCheckToolbox.check(group);

		GroupEntity existingGroupEntity = getGroupEntityManager().getEntityNoThrow(group.getId());

		if (null == existingGroupEntity) {
			existingGroupEntity = new GroupEntity();
			existingGroupEntity.setHardRights("");
		}

		GroupEntity groupEntity = new GroupEntity();
		groupEntity.setId(group.getId());
		groupEntity.setHardRights(existingGroupEntity.getHardRights());
		groupEntity.setVersion(0);
		groupEntity.setLocationNeeded(IMTypeyd.stringToValue(new YesNoDefaultConverter().valueToString(group.getLocationNeeded())));
		groupEntity.setTimezone(group.getTimezone());
		groupEntity.setFailedLogins(group.getFailedLogins());
		groupEntity.setAutoUnlock(group.getAutoUnlock());
		groupEntity.setAuthTarget(group.getAuthAgent());
		groupEntity.setForwardTargets(group.getForwardTargets());
		getGroupEntityManager().persistNoThrow(groupEntity);

		/* Group rights. */
		Map<String, Boolean> oldGroupRightsMap = new HashMap<>();
		Map<String, Boolean> newGroupRightsMap = new HashMap<>();
		MapDiffResult<String, Boolean> rightChanges = getGroupRightChanges(group, oldGroupRightsMap, newGroupRightsMap);

		for (String rightKey : rightChanges.getRemoved()) {
			getGroupRightsEntityManager().remove(group.getId(), rightKey);

			// Dropping a restriction may let members gain the right, so insert is true; dropping
			// an allowance may cost it, so insert is false; e.g. old value false gives insert
			// true.
			boolean insert = !oldGroupRightsMap.get(rightKey);
			updateGroupMemberEffectiveRights(group.getId(), rightKey, insert);
		}

		for (String rightKey : rightChanges.getAdded()) {
			GroupRightsEntity gre = new GroupRightsEntity();
			gre.setGroupId(group.getId());
			gre.setRightKey(rightKey);
			gre.setAccessType(newGroupRightsMap.get(rightKey).booleanValue() ? IMTypeAR.Value.Allow : IMTypeAR.Value.Restrict);

			try {
				getGroupRightsEntityManager().persist(gre);
			} catch (SQLException e) {
				Helper.defaultCatch(e);
			}

			// A new allowance may grant the right to members, a new restriction may take it away.
			boolean insert = newGroupRightsMap.get(rightKey);
			updateGroupMemberEffectiveRights(group.getId(), rightKey, insert);
		}

		for (Map.Entry<String, Boolean> rightEntry : rightChanges.getChanged()) {
			String rightKey = rightEntry.getKey();
			GroupRightsEntity gre = new GroupRightsEntity();
			gre.setGroupId(group.getId());
			gre.setRightKey(rightEntry.getKey());
			IMTypeAR.Value accessType = rightEntry.getValue() ? IMTypeAR.Value.Allow : IMTypeAR.Value.Restrict;
			gre.setAccessType(accessType);

			try {
				getGroupRightsEntityManager().persist(gre);
			} catch (SQLException e) {
				Helper.defaultCatch(e);
			}

			boolean insert = IMTypeAR.Value.Allow.equals(accessType);
			updateGroupMemberEffectiveRights(group.getId(), rightKey, insert);
		}

		/* Visible groups for messaging. */
		List<GroupVisibleGroupsEntity> groupVisibleGroupEntities = getGroupVisibleGroupsEntityManager().findByGroupId(group.getId());
		Set<String> existingVisibleGroupIds = groupVisibleGroupEntities.stream().map(g -> g.getVisibleGroupId()).collect(Collectors.toSet());
		Set<String> newVisibleGroupIds = group.getVisibleGroupIdsForMessaging();
		// Visibility rows are diffed the same way; the new set comes from the caller and includes
		// the group's own id whenever the group was read through getGroup.
		DiffResult<String> visibleGroupChanges = DiffUtils.Diff(existingVisibleGroupIds, newVisibleGroupIds);

		for (String groupId : visibleGroupChanges.getRemoved()) {
			getGroupVisibleGroupsEntityManager().remove(group.getId(), groupId);
		}

		for (String groupId : visibleGroupChanges.getAdded()) {
			GroupVisibleGroupsEntity gvge = new GroupVisibleGroupsEntity();
			gvge.setGroupId(group.getId());
			gvge.setVisibleGroupId(groupId);
			try {
				getGroupVisibleGroupsEntityManager().persist(gvge);
			} catch (SQLException e) {
				Helper.defaultCatch(e);
			}
		}
	}

	/**
	 * Refuses an existing id, then saves through persistGroup.
	 */
	public static void addGroup(Group group) throws AlreadyExistsException, UserRightException {
		if (isGroupExists(group.getId())) {
			throw new AlreadyExistsException("Group (" + group.getId() + ") already exists!");
		}

		persistGroup(group);
	}

	/**
	 * Creates the group row, then its directory named '#' plus the group id, its preferences and
	 * its coercion rules; fixSpaceInGroupId and getGroupEditData use the same '#' prefix, so the
	 * naming must stay consistent.
	 */
	public static void createNewGroup(GroupEditData groupEditData) throws UserlandException {
		addGroup(groupEditData.getGroup());
		String groupRepoId = "#" + groupEditData.getGroup().getId();
		UserDir groupRepo = new UserDir(groupRepoId);
		groupRepo.create();
		saveGroupPrefsIfChanged(groupEditData.getGroup().getId(), groupEditData.getPreferences());
		DicomToolbox.writeMappingUser(groupRepoId, groupEditData.getCoercionRules());
	}

	/**
	 * Requires an existing row, then saves through persistGroup exactly as addGroup does.
	 */
	public static void editGroup(Group group) throws NotFoundException, UserRightException {
		GroupEntity origGe = getGroupEntityManager().getEntityNoThrow(group.getId());

		if (null == origGe) {
			throw new NotFoundException("Group (" + group.getId() + ") doesn't exists!");
		}

		persistGroup(group);
	}

	/**
	 * Deletes a group only when no user belongs to it, returning false and changing nothing
	 * otherwise; true means its rights, its own visibility rows and the group row were removed. A
	 * missing group throws NotFoundException.
	 */
	public static boolean deleteGroup(String groupId) throws NotFoundException {
		GroupEntity ge = getGroupEntityManager().getEntityNoThrow(groupId);

		if (null == ge) {
			throw new NotFoundException("Group (" + groupId + ") doesn't exists!");
		}

		if (getUserGroupEntityManager().findByGroupId(groupId).size() != 0) {
			return false;
		}

		getGroupRightsEntityManager().remove(groupId);
		getGroupVisibleGroupsEntityManager().remove(groupId);
		getUserGroupEntityManager().removeByGroupId(groupId);
		getGroupEntityManager().remove(ge);
		return true;
	}

	/**
	 * Counts effective-rights rows for the right, at most one per user because
	 * insertEffectiveRight checks for the row before inserting.
	 */
	public static int getNumOfUsageForRight(String rightId) throws SQLException {
		return getUserEffectiveRightsEntityManager().getEntitiesCountByField(UserEffectiveRightsEntityEnum.rightId, rightId);
	}

	/**
	 * Moves a home directory to a new id. Returns true only when the old directory exists and
	 * Helper.moveFiles reports success, and only then deletes the old directory; otherwise it logs
	 * and returns false, leaving the old directory in place.
	 */
	private static boolean moveUserFiles(String oldId, String newId) {
		final CataLogActionEnum LOG_ACTION = CataLogActionEnum.Startup;

		Path oldPath = UserDirsManager.getDir(oldId);

		if (oldPath != null) {
			Path newPath = UserDirsManager.createDir(newId);

			// Moving the Home directories from old ID location to the new ID location
			if (Helper.moveFiles(oldPath.toFile(), newPath.toFile())) {
				UserDirsManager.deleteDir(oldId);
				return true;
			} else {
				CataLog.log(LOG_ACTION, "Failed to move user files!", 4);
			}
		} else {
			CataLog.log(LOG_ACTION, "Directory of '" + oldId + "' does not exist!", 4);
		}

		return false;
	}

	/**
	 * Iterate through all the tables and if a user ID is found and it has space in
	 * it, rename it by replacing the spaces with underscores.
	 */
	public static void fixSpaceInUserId(Session session, String oldId) {
		// Every column that stores a user id; replaceInFields rewrites oldId to newId in each, so
		// a table holding user ids that is not listed here keeps the old id.
		DVCLEntityEnum[] fields = { AccessEntityEnum.userid, UserGroupEntityEnum.userId, UserRightsEntityEnum.userId,
				UserLocationEntityEnum.userId, UserPracticeEntityEnum.userId, SessionEntityEnum.userId,
				SearchAcknowledgementEntityEnum.userId, UserEffectiveRightsEntityEnum.userId, 
				UserWorkstationEntityEnum.userId,MsgElementEntityEnum.senderId,MsgBroadcastEntityEnum.senderId,
				MsgThreadToUsersEntityEnum.userId,MsgElementToTargetEntityEnum.userId,MsgElementAckEntityEnum.userId,MsgElementNewEntityEnum.userId,
				MsgElementDeletedEntityEnum.userId,MsgBroadcastToUsersEntityEnum.userId,MsgBroadcastAckEntityEnum.userId,WebViewerSettingsEntityEnum.userId
				,DoctypeUserEntityEnum.userId };
		final CataLogActionEnum LOG_ACTION = CataLogActionEnum.Startup;
		// Each space becomes an underscore, e.g. 'a b c' becomes 'a_b_c'.
		String newId = oldId.replace(' ', '_');

		// An SQLException from the existence check lands in the outer catch and skips the rename
		// entirely; a failure of the rename itself is caught inside and logged with its cause.
		try {
			// Check if the newId already exists. If yes, dont rename, notify the ADMIN via broadcast and log the error.
			if (getAccessEntityManager().exists(newId)) {
				CataLog.log(LOG_ACTION, "User '" + oldId + "' cannot be renamed to '" + newId + "' because it already exists. Sending broadcast to admins.", 2);
				
				final String errorMessage = "User '" + oldId + "' won't be able to login as he/she cannot be renamed to '" + newId + "' because it already exists. ";
				getUserManager().sendBroadcastToAdmins(session, "Init service", errorMessage, false);
				Helper.ERRORLOG(errorMessage);
			} else {
				// Moving all files from old location to new location
				CataLog.log(LOG_ACTION, "Move files from user directory '" + oldId + "' to '" + newId + "'", 4);
				// The database rename below runs whatever moveUserFiles returns.
				moveUserFiles(oldId, newId);

				try {
					// rename id across all tables
					CataLog.log(LOG_ACTION, "Rename user '" + oldId + "' to '" + newId + "' in database", 4);
					CompositeEntityToolbox.replaceInFields(fields, oldId, newId);
				} catch (SQLException ex) {
					final String errorMessage = "Rename user '" + oldId + "' to '" + newId + "' failed, because: ";
					CataLog.log(LOG_ACTION, errorMessage + ex.getMessage(), 4);
					ex.printStackTrace();
					Helper.ERRORLOG(errorMessage + Helper.throwable2String(ex));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Iterate through all the tables and if a group ID is found and it has space in
	 * it, rename it by replacing the spaces with underscores.
	 */
	public static void fixSpaceInGroupId(Session session, String oldId) {
		// Every column holding a group id, including the visible-group side of the visibility
		// table and the primary group column of the access table.
		DVCLEntityEnum[] fields = { AccessEntityEnum.agroup, GroupEntityEnum.id, UserGroupEntityEnum.groupId,
				GroupRightsEntityEnum.groupId, GroupVisibleGroupsEntityEnum.groupId,
				GroupVisibleGroupsEntityEnum.visibleGroupId, MsgThreadToGroupsEntityEnum.groupId,
				DoctypeGroupEntityEnum.groupId };
		final CataLogActionEnum LOG_ACTION = CataLogActionEnum.Startup;
		String newId = oldId.replace(' ', '_');

		// Unlike the user variant, a taken target id is only logged, with no broadcast to admins.
		if (getGroupEntityManager().exists(newId)) {
			final String errorMessage = "Failed to rename group '" + oldId + "' to '" + newId + "' because it already exists";
			CataLog.log(LOG_ACTION, errorMessage, 2);
			Helper.ERRORLOG(errorMessage);
		} else {
			// Group directories carry a '#' prefix, the same naming createNewGroup uses.
			String oldGroupDir = "#" + oldId;
			String newGroupDir = "#" + newId;

			// Moving all files from old location to new location
			CataLog.log(LOG_ACTION, "Move files from group directory '" + oldGroupDir + "' to '" + newGroupDir + "'", 4);
			moveUserFiles(oldGroupDir, newGroupDir);

			try {
				// rename id across all tables
				CataLog.log(LOG_ACTION, "Rename group '" + oldId + "' to '" + newId + "' in database", 4);
				CompositeEntityToolbox.replaceInFields(fields, oldId, newId);
			} catch (SQLException ex) {

				final String errorMessage = "Rename group '" + oldId + "' to '" + newId + "' failed, because: ";
				CataLog.log(LOG_ACTION, errorMessage + ex.getMessage(), 4);
				ex.printStackTrace();
				Helper.ERRORLOG(errorMessage + Helper.throwable2String(ex));
			}
		}
	}

	/**
	 * Iterate through all the tables and if a group/user ID is found and it has
	 * space in it, rename it by replacing the spaces with underscores.
	 */
	public static void fixSpaceInId(Session session) {
		// Users are renamed before groups; SQL failures in one rename are caught inside it and do
		// not stop the others.
		List<String> userIdList = getAccessEntityManager().getUserIdWithSpaceList();
		
		for (String userId : userIdList) {
			fixSpaceInUserId(session, userId);
		}
		
		List<String> groupIdList = getGroupEntityManager().getGroupIdWithSpaceList();
		
		for (String groupId : groupIdList) {
			fixSpaceInGroupId(session, groupId);
		}
		
	}

	/**
	 * Tells whether the password has expired, by date or by login count.
	 * An unparsable expiry date counts as expired.
	 * @param expireType
	 * @param expDate
	 * @param userPWDay
	 * @param userLoginCount
	 * @return if password expired
	 */
	public static boolean isUserPwExpired(String expireType, String expDate, final int userPWDay , final int userLoginCount)
	{
	    // DAYS counts as expired once today is not before the stored date, so a date equal to
	    // today already gives true. LOGINS stays valid while userPWDay is at least the login
	    // count: userPWDay 5 with count 5 gives false, count 6 gives true. Any other type never
	    // expires.
	    try {
            switch (UserInfo.USER_PW_EXPIRE_TYPE.getByString(expireType))
            {
                case DAYS:
                    if (!LocalDate.now().isBefore(LocalDate.parse(expDate, USER_LOGIN_EXP_DATE_FORMATTER)))
                    {
                        return true;
                    }
                    return false;
                case LOGINS:
                    if (userPWDay >= userLoginCount)
                    {
                        return false;
                    }
                    return true;
                default:
                    return false;
            }
        } catch (DateTimeParseException e) {
            e.printStackTrace();
        }
	    return true;
	}
	
	public static void doExample() {
		try {
			List<UserEffectiveRightsEntity> uerEntities = getUserEffectiveRightsEntityManager().getEntities();
			System.out.println("adding a row (valaki, valami)");
			UserEffectiveRightsEntity uerEntity = new UserEffectiveRightsEntity("valaki", "valami");
			getUserEffectiveRightsEntityManager().persist(uerEntity);
			System.out.println("adding a row (valaki2, valami)");
			uerEntity.setRightId("valami");
			uerEntity.setUserId("valaki2");
			getUserEffectiveRightsEntityManager().persist(uerEntity);

			uerEntities = getUserEffectiveRightsEntityManager().getEntities();
			System.out.println("number of rows: " + uerEntities.size());
			uerEntities = getUserEffectiveRightsEntityManager().getEntitiesByField(UserEffectiveRightsEntityEnum.userId, "valaki");
			System.out.println("number of valaki: " + uerEntities.size());
			uerEntities = getUserEffectiveRightsEntityManager().getEntitiesByField(UserEffectiveRightsEntityEnum.userId, "valaki", "valaki2");
			System.out.println("number of valaki, valaki2: " + uerEntities.size());
			uerEntities = getUserEffectiveRightsEntityManager().getEntitiesByField(UserEffectiveRightsEntityEnum.rightId, "valami");
			System.out.println("number of valami: " + uerEntities.size());
			uerEntities = getUserEffectiveRightsEntityManager().getEntitiesByField(UserEffectiveRightsEntityEnum.rightId, "valami2");
			System.out.println("number of valami2: " + uerEntities.size());
			try {
				Set<String> userids = getUserIdsHavingRights(new CustomRight("valami", Right.RightType.PLUGIN), new CustomRight("valami2", Right.RightType.PLUGIN));
				System.out.println("number of userids with rights (valami, valami2): " + userids.size());
				userids = getUserIdsHavingRights(PacsRight.Admin);
				System.out.println("number of admin userids: " + userids.size());
			} catch (SQLException ex) {
				System.out.println("ERROR:" + ex.getMessage());
			}

			uerEntities = getUserEffectiveRightsEntityManager().getEntitiesByField(UserEffectiveRightsEntityEnum.rightId);
			System.out.println("number of null (no filter value): " + uerEntities.size());
			uerEntities = getUserEffectiveRightsEntityManager().getEntitiesByField(UserEffectiveRightsEntityEnum.rightId, new Object[] { null });
			System.out.println("number of null (null filter value): " + uerEntities.size());

			System.out.println("count number of valami, valami2: " + getUserEffectiveRightsEntityManager().getEntitiesCountByField(UserEffectiveRightsEntityEnum.rightId, "valami", "valami2"));
			System.out.println("count number of null (no filter value): " + getUserEffectiveRightsEntityManager().getEntitiesCountByField(UserEffectiveRightsEntityEnum.rightId));
			System.out.println("count number of null (null filter value): " + getUserEffectiveRightsEntityManager().getEntitiesCountByField(UserEffectiveRightsEntityEnum.rightId, new Object[] { null }));

			uerEntity = getUserEffectiveRightsEntityManager().getEntity("valaki", "valami");

			if (uerEntity != null) {
				System.out.println("(valaki, valami) exists ");
			} else {
				System.out.println("(valaki, valami) not exists ");
			}

			uerEntity = getUserEffectiveRightsEntityManager().getEntity("valaki", "valami2");

			if (uerEntity != null) {
				System.out.println("(valaki, valami2) exists ");
			} else {
				System.out.println("(valaki, valami2) not exists ");
			}

			System.out.println("deleting (valaki, valami)");
			getUserEffectiveRightsEntityManager().deleteById("valaki", "valami");
			System.out.println("deleting (valaki2, valami)");
			getUserEffectiveRightsEntityManager().deleteById("valaki2", "valami");

			uerEntities = getUserEffectiveRightsEntityManager().getEntities();
			System.out.println("number of rows: " + uerEntities.size());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the database what the user's groups, optionally without exGroupId, say about one right:
	 * RESTRICT if any group restricts it, ALLOW if a group lists it and none restricts it,
	 * DONTCARE if no group lists it. A query error is printed and yields DONTCARE.
	 */
	private static Access getGroupAccessExceptOne(String userId, String rightId, String exGroupId) {
		Access access = Access.DONTCARE;
		String except = "";
		Object[] queryPars = null;

		if (exGroupId != null) {
			except = "and ug." + UserGroupEntityEnum.groupId.getDbName() + " != ? ";
			// Parameters follow the placeholder order in the query: the user id in the join, then
			// the excluded group when present, then the right key.
			queryPars = new Object[]{ userId, exGroupId, rightId };
		} else {
			queryPars = new Object[]{ userId, rightId };
		}

		String q = "SELECT DISTINCT gr." + GroupRightsEntityEnum.accessType.getDbName() + " FROM " + 
				getGroupRightsEntityManager().getTable() + " gr JOIN " + 
				getUserGroupEntityManager().getTable() + " ug ON ug." + UserGroupEntityEnum.groupId.getDbName() + "=gr." + GroupRightsEntityEnum.groupId.getDbName() + " and ug." + UserGroupEntityEnum.userId.getDbName() + "=? " +
				except + "WHERE gr." + GroupRightsEntityEnum.rightkey.getDbName() + " = ?";
		
		try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(q, queryPars); ResultSet rs = sps.executeQuery()) {
			// Stops at the first restriction since nothing outweighs it; any other value turns
			// DONTCARE into ALLOW.
			while (rs.next()) {
				IMTypeAR.Value dbAccess = IMTypeAR.stringToValue(rs.getString(GroupRightsEntityEnum.accessType.getDbName()));
                if (IMTypeAR.Value.Restrict.equals(dbAccess)) {
					access = Access.RESTRICT;
					break;
				} else if (!Access.RESTRICT.equals(access)) {
					access = Access.ALLOW;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return access;
	}

	/**
	 * Inserts the effective row only when it is not already there, keeping at most one row per
	 * user and right; SQL errors are logged and not thrown.
	 */
	private static void insertEffectiveRight(String userId, String rightId) {
		try {
			if (!getUserEffectiveRightsEntityManager().exists(userId, rightId)) {
				UserEffectiveRightsEntity entity = new UserEffectiveRightsEntity(userId, rightId);
				entity.commit();
			}
		} catch (SQLException e) {
			Helper.defaultCatch(e);
			e.printStackTrace();
		}
	}

	/**
	 * Inserts only when the groups positively allow the right; DONTCARE or RESTRICT leave the
	 * table unchanged.
	 */
	private static void insertEffectiveRightIfAllowed(String userId, String rightId) {
		Access access = getGroupAccessExceptOne(userId, rightId, null);

		if (Access.ALLOW.equals(access)) {
			insertEffectiveRight(userId, rightId);
		}
	}

	/**
	 * Deletes with no group check; persistUser uses it for a forced restriction, which overrides
	 * the groups.
	 */
	private static void deleteEffectiveRight(String userId, String rightId) {
		try {
			getUserEffectiveRightsEntityManager().deleteById(userId, rightId);
		} catch (SQLException e) {
			Helper.defaultCatch(e);
			e.printStackTrace();
		}
	}

	/**
	 * Deletes unless some group allows the right, so both RESTRICT and DONTCARE remove the row.
	 */
	private static void deleteEffectiveRightIfNotAllowed(String userId, String rightId) {
		Access access = getGroupAccessExceptOne(userId, rightId, null);

		if (!Access.ALLOW.equals(access)) {
			deleteEffectiveRight(userId, rightId);
		}
	}

	/**
	 * Removes every effective-rights row of the user; SQL errors are logged and not thrown.
	 */
	private static void deleteEffectiveRights(String userId) {
		try {
			getUserEffectiveRightsEntityManager().deleteUser(userId);
		} catch (SQLException e) {
			Helper.defaultCatch(e);
			e.printStackTrace();
		}
	}

	/**
	 * Re-evaluates one right for the users the access manager returns through
	 * groupUsersWithoutRight for this group. insert true can add the right where the groups now
	 * allow it, insert false can remove it where they no longer do; users outside that list keep
	 * their rows.
	 */
	public static void updateGroupMemberEffectiveRights(String groupId, String rightId, boolean insert) {
		List<AccessEntity> userEntityList = getAccessEntityManager().groupUsersWithoutRight(groupId, rightId);

		if (insert) {
			for (AccessEntity userDontCare : userEntityList) {
				insertEffectiveRightIfAllowed(userDontCare.getUserId(), rightId);
			}
		} else {
			for (AccessEntity userDontCare : userEntityList) {
				deleteEffectiveRightIfNotAllowed(userDontCare.getUserId(), rightId);
			}
		}
	}

	/**
	 * Maps the rights to their ids and returns each user holding any of them once, e.g. a user
	 * holding both requested rights appears a single time.
	 */
	public static Set<String> getUserIdsHavingRights(Right... rights) throws SQLException {
		String[] rightIds = new String[rights.length];

		for (int i = 0; i < rights.length; i += 1) {
			rightIds[i] = rights[i].getId();
		}

		List<UserEffectiveRightsEntity> entities = getUserEffectiveRightsEntityManager().getEntitiesByField(UserEffectiveRightsEntityEnum.rightId, (Object[]) rightIds);
		Set<String> userIds = new HashSet<>();

		for (UserEffectiveRightsEntity entity : entities) {
			userIds.add(entity.getUserId());
		}

		return userIds;
	}

	/**
	 * Reads membership rows directly, without loading access rows.
	 */
	public static Set<String> getUserIdsInGroup(String groupId) {
		Set<String> userIds = new HashSet<>();
		for (UserGroupEntity ugEntity : getUserGroupEntityManager().findByGroupId(groupId)) {
			userIds.add(ugEntity.getUserId());
		}
		return userIds;
	}

	/**
	 * True when at least one user effectively holds the multiple-sessions right.
	 */
	public static boolean hasUserWithMultipleSessionRight() throws SQLException {
		int count = getUserEffectiveRightsEntityManager().getEntitiesCountByField(UserEffectiveRightsEntityEnum.rightId, PacsRight.AllowMultipleSessions.getId());
		return (count != 0);
	}
	
	/**
	 * A read failure gives an empty set.
	 */
	public static Set<String> getAllUserIds(){
		Set<String> userIds = new HashSet<>();
		try {
			for(AccessEntity aEntity : getAccessEntityManager().getEntities()){
				userIds.add(aEntity.getUserId());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return userIds;
	}
	
	/**
	 * Resolves a configured agent to a concrete target in up to four steps: null or empty means
	 * GROUP; GROUP takes the primary group's agent; a null or empty group agent means SYSTEM;
	 * SYSTEM takes the system target from MelviLorToolbox. E.g. a null user agent with a null
	 * group agent ends at the system target, while a concrete user agent is returned unchanged.
	 * The primary group is loaded only in the GROUP case and throws NotFoundException when
	 * missing.
	 */
	public static String getResolvedAuthAgent(String authAgent, String primaryGroupId) throws NotFoundException {
		String resolvedAuthAgent = authAgent;
		
		if ((resolvedAuthAgent == null) || ("".equals(resolvedAuthAgent))) {
			resolvedAuthAgent = AuthAgentEnum.GROUP.getValue();
		}
		
		if (AuthAgentEnum.GROUP.getValue().equals(resolvedAuthAgent) ) {
			Group primaryGroup = getGroupByGroupId(primaryGroupId);
			resolvedAuthAgent = primaryGroup.getAuthAgent();
		}
		
		if ((resolvedAuthAgent == null) || ("".equals(resolvedAuthAgent))) {
			resolvedAuthAgent = AuthAgentEnum.SYSTEM.getValue();
		}
		
		if (AuthAgentEnum.SYSTEM.getValue().equals(resolvedAuthAgent)) {
			resolvedAuthAgent = MelviLorToolbox.getSysAuthTarget();
		}
		
		return resolvedAuthAgent;
	}
	
	/**
	 * Loads the user without a session and resolves from its stored agent and primary group;
	 * NotFoundException covers both a missing user and a missing primary group.
	 */
	public static String getResolvedAuthAgent(String userId) throws NotFoundException {
		BaseUser baseUser = getBaseUser(null, userId);
		return getResolvedAuthAgent(baseUser.getAuthAgent(), baseUser.getPrimaryGroupId());
	}
	
	/**
	 * Reads each editable preference from the manager into EditPreferences; the keys must match
	 * the ones savePrefsIfChanged writes back, or a setting is lost on an edit round trip.
	 */
	private static EditPreferences getEditPreferences(PreferenceManager pm) {
		EditPreferences userEditPrefs = new EditPreferences();

		userEditPrefs.setLanguage		(pm.getValues(PreferenceEnum.LANGUAGE)) ;
		userEditPrefs.setTheme			(pm.getValues(PreferenceEnum.THEME)) ;
		userEditPrefs.setIconScheme		(pm.getValues(PreferenceEnum.ICON_SCHEME)) ;
		userEditPrefs.setTimezone		(pm.getValues(PreferenceEnum.TIMEZONE)) ;
		userEditPrefs.setDefaultPage	(pm.getValues(PreferenceEnum.DEFAULT_PAGE)) ;
		userEditPrefs.setThumbnail		(pm.getValues(PreferenceEnum.QV_THUMBNAIL_SIZE)) ;
		userEditPrefs.setAnimation		(pm.getValues(PreferenceEnum.ANIMATIONS)) ;
		userEditPrefs.setWorklistAutoRefresh(pm.getValues(PreferenceEnum.WORKLIST_AUTO_REFRESH)) ;
		userEditPrefs.setWorklistRefreshPeriod(pm.getValues(PreferenceEnum.WORKLIST_POLLTIME)) ;
		userEditPrefs.setLogoutConfirm	(pm.getValues(PreferenceEnum.LOGOUT_CONFIRM)) ;
		userEditPrefs.setAutoOpen		(pm.getValues(PreferenceEnum.AUTO_OPEN)) ;
		userEditPrefs.setViewerVersion	(pm.getValues(PreferenceEnum.VIEWER_VERSION)) ;
		userEditPrefs.setWebViewerType	(pm.getValues(PreferenceEnum.WEBVIEWER_TYPE)) ;
		userEditPrefs.setLoginIgnoredUserContacts	(pm.getValues(PreferenceEnum.LOGIN_IGNORED_USER_CONTACTS)) ;
		userEditPrefs.setLoginLastConfirmDest		(pm.getValues(PreferenceEnum.LOGIN_LAST_USED_CONFIRM_DEST)) ;
		userEditPrefs.setShowRadiologist		(pm.getValues(PreferenceEnum.SHOW_RADIOLOGIST)) ;
		userEditPrefs.setShowTranscriber	(pm.getValues(PreferenceEnum.SHOW_TRANSCRIBER)) ;
		userEditPrefs.setKeyImageSize		(pm.getValues(PreferenceEnum.KEY_IMAGE_SIZE)) ;
		
		
		// Dashboard settings
		userEditPrefs.setDashboardPolltime(pm.getValues(PreferenceEnum.DASHBOARD_POLLTIME)) ;
        userEditPrefs.setMultilineIcons(pm.getValues(PreferenceEnum.MULTILINE_ICONS)) ;
        userEditPrefs.setDashletAutoTop(pm.getValues(PreferenceEnum.DASHLET_AUTO_TOP));
        
        // Burn settings
        userEditPrefs.setBurnMediaType(pm.getValues(PreferenceEnum.BURN_MEDIA_TYPE));
        userEditPrefs.setBurnCompression(pm.getValues(PreferenceEnum.BURN_COMPRESSION));
        userEditPrefs.setBurnAddViewer(pm.getValues(PreferenceEnum.BURN_ADD_VIEWER));
        userEditPrefs.setBurnOmitSr(pm.getValues(PreferenceEnum.BURN_OMIT_SR));
        userEditPrefs.setBurnProfileUser(pm.getValues(PreferenceEnum.BURN_PROFILE_USER));
        
        // WebViewer Settings
        userEditPrefs.setWvDoubleclickSpeed(pm.getValues(PreferenceEnum.WEBVIEWER_DOUBLECLICK_SPEED));
        userEditPrefs.setWvDynamicHelp(pm.getValues(PreferenceEnum.WEBVIEWER_DYNAMIC_HELP));
        userEditPrefs.setWvReportAreaSize(pm.getValues(PreferenceEnum.WEBVIEWER_REPORTAREA_SIZE));
        userEditPrefs.setWvShowScanned(pm.getValues(PreferenceEnum.WEBVIEWER_SHOW_SCANNED));
        userEditPrefs.setWvShowAnnotations(pm.getValues(PreferenceEnum.WEBVIEWER_SHOW_ANNOTATIONS));
        userEditPrefs.setWvLongClickSpeed(pm.getValues(PreferenceEnum.WEBVIEWER_LONGCLICK_SPEED));
        userEditPrefs.setWvPopupAnimationSpeed(pm.getValues(PreferenceEnum.WEBVIEWER_POPUP_ANIMATION_SPEED));
        userEditPrefs.setWvDefaultLinking(pm.getValues(PreferenceEnum.WEBVIEWER_DEFAULT_LINKING));
        userEditPrefs.setWvThumbnailPanel(pm.getValues(PreferenceEnum.WEBVIEWER_THUMBNAIL_PANEL));
        userEditPrefs.setWvAutoPopulate(pm.getValues(PreferenceEnum.WEBVIEWER_AUTOPOPULATE));        
        userEditPrefs.setWvDefaultPanelCount(pm.getValues(PreferenceEnum.WEBVIEWER_DEFAULT_PANEL_COUNT));
        userEditPrefs.setWvBgColor(pm.getValues(PreferenceEnum.WEBVIEWER_BACKGROUND_COLOR));
        userEditPrefs.setWvMenuColor(pm.getValues(PreferenceEnum.WEBVIEWER_MENU_COLOR));
        userEditPrefs.setWvTextColor(pm.getValues(PreferenceEnum.WEBVIEWER_TEXT_COLOR));
        userEditPrefs.setWvImageOvelaysColor(pm.getValues(PreferenceEnum.WEBVIEWER_IMAGE_OVERLAYS_COLOR));
        userEditPrefs.setWvAnnDefColor(pm.getValues(PreferenceEnum.WEBVIEWER_ANNOTATION_DEFAULT_COLOR));
        userEditPrefs.setWvAnnDefSelectedColor(pm.getValues(PreferenceEnum.WEBVIEWER_ANNOTATION_DEFAULT_SELECTED_COLOR));
        userEditPrefs.setWvLayoutGridMovement(pm.getValues(PreferenceEnum.WEBVIEWER_LAYOUT_GRID_MOVEMENT));
        userEditPrefs.setWvLayoutGridBg(pm.getValues(PreferenceEnum.WEBVIEWER_LAYOUT_GRID_BACKGROUND));
        userEditPrefs.setWvEnableWindowOpen(pm.getValues(PreferenceEnum.WEBVIEWER_ENABLE_WINDOW_OPEN));
        
        // ProfileReader Preferences
        userEditPrefs.setDoClearMarkers(pm.getValues(PreferenceEnum.DOCLEARMARKERS));
        userEditPrefs.setFieldMarkerBegin(pm.getValues(PreferenceEnum.MARKERBEGIN));
        userEditPrefs.setFieldMarkerEnd(pm.getValues(PreferenceEnum.MARKEREND));
        
        //User profile Preferences
        userEditPrefs.setShowRadiologist(pm.getValues(PreferenceEnum.SHOW_RADIOLOGIST));
        userEditPrefs.setShowTranscriber(pm.getValues(PreferenceEnum.SHOW_TRANSCRIBER));
        userEditPrefs.setKeyImageSize(pm.getValues(PreferenceEnum.KEY_IMAGE_SIZE));

		return userEditPrefs;
	}

	/**
	 * Writes every editable preference back into the manager and saves. A null argument returns
	 * false without saving; otherwise the result of pm.save() is returned. Each getter is
	 * dereferenced, so every field of editPreferences must be set.
	 */
	private static boolean savePrefsIfChanged(PreferenceManager pm, EditPreferences editPreferences) {
		if (editPreferences == null) {
			return false;
		}

		pm.set(PreferenceEnum.LANGUAGE				, editPreferences.getLanguage().getValue());
		pm.set(PreferenceEnum.THEME					, editPreferences.getTheme().getValue());
		pm.set(PreferenceEnum.ICON_SCHEME			, editPreferences.getIconScheme().getValue());
		pm.set(PreferenceEnum.TIMEZONE				, editPreferences.getTimezone().getValue());
		pm.set(PreferenceEnum.DEFAULT_PAGE			, editPreferences.getDefaultPage().getValue());
		pm.set(PreferenceEnum.QV_THUMBNAIL_SIZE		, editPreferences.getThumbnail().getValue());
		pm.set(PreferenceEnum.ANIMATIONS			, editPreferences.getAnimation().getValue());
		pm.set(PreferenceEnum.WORKLIST_AUTO_REFRESH	, editPreferences.getWorklistAutoRefresh().getValue());
		pm.set(PreferenceEnum.WORKLIST_POLLTIME		, editPreferences.getWorklistRefreshPeriod().getValue());
		pm.set(PreferenceEnum.LOGOUT_CONFIRM		, editPreferences.getLogoutConfirm().getValue());
		pm.set(PreferenceEnum.AUTO_OPEN				, editPreferences.getAutoOpen().getValue());
		pm.set(PreferenceEnum.VIEWER_VERSION		, editPreferences.getViewerVersion().getValue());
		pm.set(PreferenceEnum.WEBVIEWER_TYPE		, editPreferences.getWebViewerType().getValue());
		pm.set(PreferenceEnum.LOGIN_IGNORED_USER_CONTACTS		, editPreferences.getLoginIgnoredUserContacts().getValue());
		pm.set(PreferenceEnum.LOGIN_LAST_USED_CONFIRM_DEST		, editPreferences.getLoginLastConfirmDest().getValue());
		pm.set(PreferenceEnum.SHOW_RADIOLOGIST		, editPreferences.getShowRadiologist().getValue());
		pm.set(PreferenceEnum.SHOW_TRANSCRIBER		, editPreferences.getShowTranscriber().getValue());
		pm.set(PreferenceEnum.KEY_IMAGE_SIZE		, editPreferences.getKeyImageSize().getValue());
		
		// Dashboard settings
		pm.set(PreferenceEnum.DASHBOARD_POLLTIME	, editPreferences.getDashboardPolltime().getValue());
        pm.set(PreferenceEnum.MULTILINE_ICONS		, editPreferences.getMultilineIcons().getValue());
        pm.set(PreferenceEnum.DASHLET_AUTO_TOP      , editPreferences.getDashletAutoTop().getValue());
	        
        // Burn settings
        pm.set(PreferenceEnum.BURN_MEDIA_TYPE, editPreferences.getBurnMediaType().getValue());
        pm.set(PreferenceEnum.BURN_COMPRESSION, editPreferences.getBurnCompression().getValue());
        pm.set(PreferenceEnum.BURN_ADD_VIEWER, editPreferences.getBurnAddViewer().getValue());
        pm.set(PreferenceEnum.BURN_OMIT_SR, editPreferences.getBurnOmitSr().getValue());
        pm.set(PreferenceEnum.BURN_PROFILE_USER, editPreferences.getBurnProfileUser().getValue());
        
        // WebViewer Settings
        pm.set(PreferenceEnum.WEBVIEWER_DOUBLECLICK_SPEED, editPreferences.getWvDoubleclickSpeed().getValue());
        pm.set(PreferenceEnum.WEBVIEWER_DYNAMIC_HELP, editPreferences.getWvDynamicHelp().getValue());
        pm.set(PreferenceEnum.WEBVIEWER_REPORTAREA_SIZE, editPreferences.getWvReportAreaSize().getValue());
        pm.set(PreferenceEnum.WEBVIEWER_SHOW_SCANNED, editPreferences.getWvShowScanned().getValue());
        pm.set(PreferenceEnum.WEBVIEWER_SHOW_ANNOTATIONS, editPreferences.getWvShowAnnotations().getValue());
        pm.set(PreferenceEnum.WEBVIEWER_LONGCLICK_SPEED, editPreferences.getWvLongClickSpeed().getValue());
        pm.set(PreferenceEnum.WEBVIEWER_POPUP_ANIMATION_SPEED, editPreferences.getWvPopupAnimationSpeed().getValue());
        pm.set(PreferenceEnum.WEBVIEWER_DEFAULT_LINKING, editPreferences.getWvDefaultLinking().getValue());
        pm.set(PreferenceEnum.WEBVIEWER_THUMBNAIL_PANEL, editPreferences.getWvThumbnailPanel().getValue());
        pm.set(PreferenceEnum.WEBVIEWER_AUTOPOPULATE, editPreferences.getWvAutoPopulate().getValue());        
        pm.set(PreferenceEnum.WEBVIEWER_DEFAULT_PANEL_COUNT, editPreferences.getWvDefaultPanelCount().getValue());
        pm.set(PreferenceEnum.WEBVIEWER_BACKGROUND_COLOR, editPreferences.getWvBgColor().getValue());
        pm.set(PreferenceEnum.WEBVIEWER_MENU_COLOR, editPreferences.getWvMenuColor().getValue());
        pm.set(PreferenceEnum.WEBVIEWER_TEXT_COLOR, editPreferences.getWvTextColor().getValue());
        pm.set(PreferenceEnum.WEBVIEWER_IMAGE_OVERLAYS_COLOR, editPreferences.getWvImageOvelaysColor().getValue());
        pm.set(PreferenceEnum.WEBVIEWER_ANNOTATION_DEFAULT_COLOR, editPreferences.getWvAnnDefColor().getValue());
        pm.set(PreferenceEnum.WEBVIEWER_ANNOTATION_DEFAULT_SELECTED_COLOR, editPreferences.getWvAnnDefSelectedColor().getValue());
        pm.set(PreferenceEnum.WEBVIEWER_LAYOUT_GRID_MOVEMENT, editPreferences.getWvLayoutGridMovement().getValue());
        pm.set(PreferenceEnum.WEBVIEWER_LAYOUT_GRID_BACKGROUND, editPreferences.getWvLayoutGridBg().getValue());
        pm.set(PreferenceEnum.WEBVIEWER_ENABLE_WINDOW_OPEN, editPreferences.getWvEnableWindowOpen().getValue());
        
        // ProfileReader Preferences
        pm.set(PreferenceEnum.DOCLEARMARKERS, editPreferences.getDoClearMarkers().getValue());
        pm.set(PreferenceEnum.MARKERBEGIN, editPreferences.getFieldMarkerBegin().getValue());
        pm.set(PreferenceEnum.MARKEREND, editPreferences.getFieldMarkerEnd().getValue());
        
        //User profile preferences
        pm.set(PreferenceEnum.SHOW_RADIOLOGIST, editPreferences.getShowRadiologist().getValue());
        pm.set(PreferenceEnum.SHOW_TRANSCRIBER, editPreferences.getShowTranscriber().getValue());
        pm.set(PreferenceEnum.KEY_IMAGE_SIZE, editPreferences.getKeyImageSize().getValue());

		return pm.save();
	}

	/**
	 * Loads the preferences for the user id and primary group id and returns them for editing; a
	 * failed load throws UserlandException with error severity, and an unknown user throws
	 * NotFoundException from getBaseUser.
	 */
	public static EditPreferences createUserEditPreferences(String userId) throws UserlandException {
		BaseUser baseUser = getBaseUser(null, userId);
		PreferenceManager pm = PreferenceManager.loadUserPreferences(userId, baseUser.getPrimaryGroupId(), true);

		if (!pm.success()) {
			UserlandException ex = new UserlandException("Failed to read preferences");
			ex.setSeverity(UserlandException.Icon.ERROR);
			throw ex;
		}

		return getEditPreferences(pm);
	}

	/**
	 * Same load as createUserEditPreferences, then writes userEditPrefs through
	 * savePrefsIfChanged.
	 */
	public static boolean saveUserPrefsIfChanged(Session session, String userId, EditPreferences userEditPrefs) throws UserlandException {
		BaseUser baseUser = getBaseUser(null, userId);
		PreferenceManager pm = PreferenceManager.loadUserPreferences(userId, baseUser.getPrimaryGroupId(), true);

		if (!pm.success()) {
			UserlandException ex = new UserlandException("Failed to read preferences");
			ex.setSeverity(UserlandException.Icon.ERROR);
			throw ex;
		}

		return savePrefsIfChanged(pm, userEditPrefs);
	}

	/**
	 * Group variant of createUserEditPreferences, loading by group id only, with the same error on
	 * a failed load.
	 */
	public static EditPreferences createGroupEditPreferences(String groupId) throws UserlandException {
		PreferenceManager pm = PreferenceManager.loadGroupPreferences(groupId, true);

		if (!pm.success()) {
			UserlandException ex = new UserlandException("Failed to read preferences");
			ex.setSeverity(UserlandException.Icon.ERROR);
			throw ex;
		}

		return getEditPreferences(pm);
	}

	/**
	 * Group variant of saveUserPrefsIfChanged, returning false without saving when groupEditPrefs
	 * is null.
	 */
	public static boolean saveGroupPrefsIfChanged(String groupId, EditPreferences groupEditPrefs) throws UserlandException	{
		PreferenceManager pm = PreferenceManager.loadGroupPreferences(groupId, true);

		if (!pm.success()) {
			UserlandException ex = new UserlandException("Failed to read preferences");
			ex.setSeverity(UserlandException.Icon.ERROR);
			throw ex;
		}

		return savePrefsIfChanged(pm, groupEditPrefs);
	}

	/**
	 * Collects what the group editor needs: the group, its preferences and the coercion rules
	 * stored under the '#' directory name.
	 */
	public static GroupEditData getGroupEditData(String groupId) throws UserlandException {
		GroupEditData groupEditData = new GroupEditData();
		groupEditData.setGroup(getGroupByGroupId(groupId));
		groupEditData.setPreferences(createGroupEditPreferences(groupId));
		groupEditData.setCoercionRules(DicomToolbox.getMappingUser("#" + groupId));
		return groupEditData;
	}

	/**
	 * Returns null both for a missing user and for a read error.
	 */
	public static String getUserEncodedPw(String userId) {
		try {
			AccessEntity ae = getAccessEntityManager().getEntity(userId);

			if (ae == null) {
				return null;
			}
			return ae.getPassword();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * A null id clears the workstation rows of all users; any other id removes only that user's
	 * rows.
	 */
	public static void removeUserWorkstation(String userId) {
		UserWorkstationEntityManagerIf uw = getUserWorkstationEntityManager();

		try {
			if (null == userId) {
				uw.clear();
			} else {
				uw.remove(userId);
			}
		} catch (SQLException e) {
			Helper.defaultCatch(e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Passes the session only when display names are wanted; without it the display name is the
	 * raw username.
	 */
	public static List<BaseUser> getMatchingBaseUsers(Session session, String substring, int limit, List<BaseUser> exceptions, boolean needUserNameDisplay) {
		return createBaseUsers( (needUserNameDisplay ? session : null),getAccessEntityManager().getMatchingEntities(substring, limit, exceptions));
	}

	/**
	 * Records a failed login and, when the account is or becomes locked, appends a localized lock
	 * explanation to the given SessionException's message for the caller to show. A system session
	 * is needed for logging; without one nothing is recorded. An already locked account is not
	 * counted again, and its attempt is logged as a login into a locked account.
	 */
	public static void handleFailedLogin(String ident, String userId, int locationId, String clientIp, SessionException e, boolean alreadyLocked) {
		if ((userId == null) || userId.isEmpty()) {
			return;
		}

		Helper.DEBUG("handleFailedLogin runs");
		Session session = null;

		try {
			session = LoginServiceToolbox.getSystemSession(new UserManagerKeystoreParam());
		} catch (Exception ex) {
			Helper.defaultCatch(ex);
			return;
		}

		String sessionId = session.getSessionId();
		boolean locked = false;
		
		if (alreadyLocked) {
			locked = true;
		} else {
			locked = UserLockToolbox.logFailedAttemptAndLock(userId, clientIp, session);
			LogToolbox.sendEvent(LogInOffEvent.createLoginFailEvent(ident, userId, sessionId, locationId, clientIp, e.getMessage()));
		}

		if (locked) {
			int minutesLeft = UserLockToolbox.getLockedTime(userId);
			long lockedSince = 0;

			try {
				BaseUser baseUser = getBaseUser(null, userId);
				lockedSince = baseUser.getLockedSince();
			} catch (NotFoundException nfe) {
				Helper.defaultCatch(nfe);
				return;
			}

			Helper.DEBUG("Locked since:" + lockedSince + ". Minutes left:" + minutesLeft);

			// lockedSince 0 is reported as a manual lock; otherwise the minutes left decide: 0 is
			// rounded up to 1 so no zero-minute text appears, a positive value is shown as
			// minutes, and a negative value as a permanent lock.
			if (lockedSince == 0) {
				e.setMessage(e.getMessage() + " " + LocalizedMessage.getSimpleMessage("LOGIN_USERLOCKED_MANUAL"));
			} else {
				if (minutesLeft == 0) {
					minutesLeft = 1;
				}

				if (minutesLeft > 0) {
					e.setMessage(e.getMessage() + " " + LocalizedMessage.getCompoundMessage("LOGIN_USERLOCKED_MINUTES", new Format[] { null }, new Object[] { minutesLeft }, true));
				} else {
					e.setMessage(e.getMessage() + " " + LocalizedMessage.getSimpleMessage("LOGIN_USERLOCKED_PERMANENT"));
				}
			}

			if (alreadyLocked) {
				UserLockToolbox.logLoginIntoLocked(userId, clientIp, sessionId);
			}
		}
	}

	/**
	 * Always writes the login event.
	 */
	public static void handleSuccessfulLogin(String ident, String userId, Session session, int locationId, String clientIp) {
		UserToolbox.handleSuccessfulLogin(ident, userId, session, locationId, clientIp, true);
	}

	/**
	 * Clears failed-login records, converts the user's lists at login when no list exists yet,
	 * appending a line to the conversion log when a move happened, and optionally sends the
	 * success event. Conversion errors are logged and do not fail the login.
	 */
	public static void handleSuccessfulLogin(String ident, String userId, Session session, int locationId, String clientIp, boolean writeLogEntry) {
		Helper.DEBUG("handleSuccessfulLogin");
		UserLockToolbox.deleteFailedLogins(userId, session);

		try {
			if (!ListDbToolbox.hasUserList(userId)) {
				boolean wasMove = MoveListsActionsToolbox.moveListsActions(userId, false);
				if (wasMove) {
					Helper.appendTextFile(IMEnvBase.getConversionLogFileName(), 
										  LocalDateTime.now().format(CataLog.dateTimeformatter) + ": User " + userId + " is converted during login.");
				}
			}
		} catch (EPException | OwnXMLParseException | SQLException e) {
			Helper.EXCEPTIONLOG(e);
		}

		if (writeLogEntry) {
			LogToolbox.sendEvent(LogInOffEvent.createLoginSuccEvent(ident, userId, session.getSessionId(), locationId, clientIp));
		}
	}

	/**
	 * Returns the right ids from the effective rights table; a read error yields an empty list.
	 */
	public static List<String> getUserEffectiveRights(String userId){
		try {
			List<String> ret = new ArrayList<String>();
			for(UserEffectiveRightsEntity uerEntity : getUserEffectiveRightsEntityManager().getEntitiesByField(UserEffectiveRightsEntityEnum.userId, userId)){
				ret.add(uerEntity.getRightId());
			}
			return ret;
		} catch (SQLException e) {
			Helper.EXCEPTIONLOG(e);
			return new ArrayList<String>();
		}
	}

	/**
	 * Imports one user record. For ADD_USER the primary group is looked up, falling back to the
	 * 'import_v7' group, created if needed, with a note in the returned messages; the everyone
	 * group is always added. Otherwise an existing user is updated only when update is true:
	 * selected fields are copied onto the stored UserInfo, each difference is appended to the
	 * event, and the result is saved. Every exception comes out wrapped in ExportImportException.
	 */
	public static List<String> save7UserData(UserInfo userInfo, String encodedPw, String primaryGroupId, boolean update, boolean ignoreMfaValidation, ModifyUserEvent event) throws ExportImportException {
		List<String> messages = new ArrayList<>();

		try {
			if(EventType.ADD_USER.equals(event.getType())){		
				Group primaryGroup = null;
				
				try {
					primaryGroup = UserToolbox.getGroupByGroupId(primaryGroupId);
				} catch(NotFoundException ex) {
					messages.add("Group not exists: " + primaryGroupId + " Adding user(" + userInfo.getUserId() + ") to group " + "import_v7");
					primaryGroup = getOrCreateGroup("import_v7");
				}
				
				// The everyone group must exist; if it is missing, the import of this user stops.
				Group everyone = UserToolbox.getGroupByGroupId(Group.EVERYONE_GROUP_ID);
				
                userInfo.getGroups().add(primaryGroup);
				userInfo.getGroups().add(everyone);
				userInfo.setPrimaryGroup(primaryGroup);
				
				UserToolbox.persistUser(userInfo, encodedPw, true, ignoreMfaValidation);
				event.appendChangedValueText("Groups:" + (String)userInfo.getGroups().stream().map(g -> g.getId()).collect(Collectors.joining(",")));
			} else {
				if(!update) {
					throw new ExportImportException(new AlreadyExistsException("User " + userInfo.getUserId() + " already exists"));
				}

				// Starting from the stored UserInfo leaves groups, forced rights and locations as
				// stored; only the fields copied below change.
				UserInfo oldUserInfo = getUserInfo(userInfo.getUserId());
				
				LogToolbox.appendIfChangedValue(event, ChangedValueKey.USEREDIT_USERNAME, oldUserInfo.getFullName(), userInfo.getFullName());
				oldUserInfo.setFullName(userInfo.getFullName());
				
				LogToolbox.appendIfChangedValue(event, ChangedValueKey.USEREDIT_EMAIL1, oldUserInfo.getEmail1(), userInfo.getEmail1());
				oldUserInfo.setEmail1(userInfo.getEmail1());
				
				LogToolbox.appendIfChangedValue(event, ChangedValueKey.USEREDIT_ADDRESS, oldUserInfo.getAddress(), userInfo.getAddress());
				oldUserInfo.setAddress(userInfo.getAddress());
				
				LogToolbox.appendIfChangedValue(event, ChangedValueKey.USEREDIT_PHONE1, oldUserInfo.getPhone1(), userInfo.getPhone1());
				oldUserInfo.setPhone1(userInfo.getPhone1());
				
				LogToolbox.appendIfChangedValue(event, ChangedValueKey.USEREDIT_PHONE2, oldUserInfo.getPhone2(), userInfo.getPhone2());
				oldUserInfo.setPhone2(userInfo.getPhone2());
				
				LogToolbox.appendIfChangedValue(event, ChangedValueKey.USEREDIT_PASSWORDEXPIRE, oldUserInfo.getUserPwExpire(), userInfo.getUserPwExpire());
				oldUserInfo.setUserPwExpire(userInfo.getUserPwExpire().getName());
				
				LogToolbox.appendIfChangedValue(event, ChangedValueKey.USEREDIT_PASSWORDEXPDAYS, Integer.valueOf(oldUserInfo.getUserPwDay()), Integer.valueOf(userInfo.getUserPwDay()));
				oldUserInfo.setUserPwDay(userInfo.getUserPwDay());
				
				LogToolbox.appendIfChangedValue(event, ChangedValueKey.USEREDIT_PASSWORDREVALIDATEDBY, oldUserInfo.getUserPwRev(), userInfo.getUserPwRev());
				oldUserInfo.setUserPwRev(userInfo.getUserPwRev());
				
				LogToolbox.appendIfChangedValue(event, ChangedValueKey.USEREDIT_PASSWORDCHANGE, Boolean.valueOf(oldUserInfo.isUserPwCha()), Boolean.valueOf(userInfo.isUserPwCha()));
				oldUserInfo.setUserPwCha(userInfo.isUserPwCha());
				
				LogToolbox.appendIfChangedValue(event, "PwExpDate", oldUserInfo.getUserPwExpDate(), userInfo.getUserPwExpDate());
				oldUserInfo.setUserPwExpDate(userInfo.getUserPwExpDate());
				
				LogToolbox.appendIfChangedValue(event, "PwLoginCount", oldUserInfo.getUserPwLoginCount() + "", userInfo.getUserPwLoginCount() + "");
                oldUserInfo.setUserPwLoginCount(userInfo.getUserPwLoginCount());
				
				
				// persistUser compares the expiry type with the stored row, so a changed type
				// restarts the expiry window during import too.
				persistUser(oldUserInfo, encodedPw, true, ignoreMfaValidation);
			}

			return messages;
		} catch(Exception ex) {
			throw new ExportImportException(ex);
		}
	}

    /**
     * Returns the existing group, or adds and returns a new Group carrying only its id; returns
     * null when adding fails with AlreadyExistsException or UserRightException.
     */
    public static Group getOrCreateGroup(String groupId)
    {
        try
        {
            return getGroupByGroupId(groupId);
        }
        catch (NotFoundException e)
        {
            Group group = new Group(groupId);
            try
            {
                addGroup(group);
                return group;
            } 
            catch (AlreadyExistsException | UserRightException e1)
            {
                return null;
            }
        }
    }
    
    /**
     * Marks each webservice device's service user as a webservice account in the access table and
     * then calls MelviLorToolbox.proliferateUser for it. Users already marked are only logged, ids
     * without an access row are skipped, and commit or proliferation failures are logged per user
     * without stopping the loop.
     */
    public static void initUserAccountType(Session session) throws UserlandException {
        List<WebserviceDevice> wsDevicelist = ServiceContainer.getSettings().getWebserviceDevices();
        if(wsDevicelist != null) {
            List<String> userIdList = new ArrayList<>();
            for(WebserviceDevice device : wsDevicelist) {
                if(device.getServiceUser() != null) {
                    userIdList.add(device.getServiceUser());
                }
            }
            if(userIdList.size()>0) {
                for(String userId : userIdList) {
                    AccessEntityManager accessMan = AccessEntity.MANAGER;
                    AccessEntity access = null;
                    try {
                        access = (AccessEntity)accessMan.getEntity(userId);
                    } catch (SQLException e1) {
                        e1.printStackTrace();
                    }
                    if(access != null) {
                        if(!UserAccountTypeEnum.webservice.name().equals(access.getAccountType())) {
                            Helper.INFOLOG("Initialize Access.accounttype field of web service device default user " + userId);
                            access.setAccountType(UserAccountTypeEnum.webservice.name());
                            try {
                                access.commit();
                            } catch (SQLException e1) {
                                e1.printStackTrace();
                            }
                            try {
                                MelviLorToolbox.proliferateUser(session, userId);
                            } catch (Exception e) {
                                Helper.defaultCatch(e);
                            }
                        } else {
                            Helper.INFOLOG("Web service device default user " + userId + " is already initalized in the Access table.");
                        }
                    }
                }
                
            } 
        }
        
    }
    
    /**
     * Renames a right key in the user rights, group rights and effective rights tables, so stored
     * rows follow a renamed right.
     */
    public static void handleRightNameChange(String from, String to) {
        Helper.INFOLOG("update DB right from " + from + " to " + to);
        getUserRightsEntityManager().updateRightKeyChange(from, to);
        getGroupRightsEntityManager().updateRightKeyChange(from, to);
        getUserEffectiveRightsEntityManager().updateRightKeyChange(from, to);
	}
	
	public static void updateStudyCleanupAck(String userId, boolean value) {
		getAccessEntityManager().updateStudyCleanupAck(userId, value);
	}
	
	public static boolean isStudyCleanupWarningAcknowledged(final String userId) {
		return getAccessEntityManager().isStudyCleanupWarningAcknowledged(userId);
	}

	/**
	 * True when any user effectively holds at least one of the given right ids.
	 */
	public static boolean hasUserWithAnyRights(String[] rights) throws SQLException {
		return getUserEffectiveRightsEntityManager().getEntitiesCountByField(UserEffectiveRightsEntityEnum.rightId, (Object[]) rights) > 0;
	}
}
