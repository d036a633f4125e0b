package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.common.colidmapper.types.YesNoDefaultConverter;
import com.calretro.pacs.common.descriptors.usermanager.AccessList;
import com.calretro.pacs.common.descriptors.usermanager.EffectiveRight;
import com.calretro.pacs.common.descriptors.usermanager.Group;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.common.descriptors.usermanager.Right;
import com.calretro.pacs.common.descriptors.usermanager.User;
import com.calretro.pacs.common.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.exception.usermanager.AlreadyExistsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotMatchingPasswords;
import com.calretro.pacs.modules.gwt.exception.usermanager.UserRightException;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntity;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.GroupEntity;
import com.calretro.pacs.services.usermanager.service.entities.GroupEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.GroupRightsEntity;
import com.calretro.pacs.services.usermanager.service.entities.GroupRightsEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.GroupVisibleGroupsEntity;
import com.calretro.pacs.services.usermanager.service.entities.GroupVisibleGroupsEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.LocationEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.PluginSettingsEntity;
import com.calretro.pacs.services.usermanager.service.entities.PluginSettingsEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.UserGroupEntity;
import com.calretro.pacs.services.usermanager.service.entities.UserGroupEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.UserLocationEntity;
import com.calretro.pacs.services.usermanager.service.entities.UserLocationEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.UserRightsEntity;
import com.calretro.pacs.services.usermanager.service.entities.UserRightsEntityManager;
import com.calretro.pacs.viewer.reader.ProfileReader;
import com.calretro.pacs.viewer.reader.ServerConfigReader;
import com.calretro.pacs.viewer.xml.parse.OwnXMLParseException;

import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.PasswordToolbox;
import mellevex.types.enumeration.IMTypeAR;
import mellevex.types.enumeration.IMTypeyd;
import mellevex.util.Helper;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Simple toolbox for user, group operations.
 */
public class UserToolbox {

	private final AccessEntityManager accessEntityManager;
	private final GroupEntityManager groupEntityManager;
	private final GroupRightsEntityManager groupRightsEntityManager;
	private final UserGroupEntityManager userGroupEntityManager;
	private final UserRightsEntityManager userRightsEntityManager;
	private final PluginSettingsEntityManager pluginSettingsEntityManager;
	private final GroupVisibleGroupsEntityManager groupVisibleGroupsEntityManager;
	private final UserLocationEntityManager userLocationEntityManager;

	private LocationToolbox locationToolbox;

	private RightRegistrar rightRegistrar;

	private MaxUsageRightCheck maxUsageRightCheck;

	public UserToolbox() {
		accessEntityManager = new AccessEntityManager();
		groupEntityManager = new GroupEntityManager();
		groupRightsEntityManager = new GroupRightsEntityManager();
		userGroupEntityManager = new UserGroupEntityManager();
		userRightsEntityManager = new UserRightsEntityManager();
		pluginSettingsEntityManager = new PluginSettingsEntityManager();
		groupVisibleGroupsEntityManager = new GroupVisibleGroupsEntityManager();
		userLocationEntityManager = new UserLocationEntityManager();

		// The location toolbox shares the access, group and user-location managers with this
		// instance.
		locationToolbox = new LocationToolbox(new LocationEntityManager(), accessEntityManager, groupEntityManager,
											userLocationEntityManager);
		rightRegistrar = new RightRegistrar();
		maxUsageRightCheck = new MaxUsageRightCheck(rightRegistrar, groupRightsEntityManager, userRightsEntityManager, userGroupEntityManager);
	}

	/**
	 * Method gets the location toolbox.
	 * 
	 * @return the location toolbox.
	 */
	public LocationToolbox getLocationToolbox() {
		return locationToolbox;
	}

	/**
	 * Constructor with the given managers and toolboxes.
	 * 
	 * @param accessEntityManager the accessEntityManager
	 * @param groupEntityManager the groupEntityManager
	 * @param groupRightsEntityManager the groupRightsEntityManager
	 * @param userGroupEntityManager the userGroupEntityManager
	 * @param userRightsEntityManager the userRightsEntityManager
	 * @param pluginSettingsEntityManager the pluginSettingsEntityManager
	 * @param groupVisibleGroupsEntityManager the groupVisibleGroupsEntityManager
	 * @param userLocationEntityManager the userLocationEntityManager
	 * @param locationToolbox the locationToolbox
	 * @param rightRegistrar the rightRegistrar
	 */
	public UserToolbox(AccessEntityManager accessEntityManager,
					   GroupEntityManager groupEntityManager,
					   GroupRightsEntityManager groupRightsEntityManager,
					   UserGroupEntityManager userGroupEntityManager,
					   UserRightsEntityManager userRightsEntityManager,
					   PluginSettingsEntityManager pluginSettingsEntityManager,
					   GroupVisibleGroupsEntityManager groupVisibleGroupsEntityManager,
					   UserLocationEntityManager userLocationEntityManager,
					   LocationToolbox locationToolbox,
					   RightRegistrar rightRegistrar) {
		this.accessEntityManager = accessEntityManager;
		this.groupEntityManager = groupEntityManager;
		this.groupRightsEntityManager = groupRightsEntityManager;
		this.userGroupEntityManager = userGroupEntityManager;
		this.userRightsEntityManager = userRightsEntityManager;
		this.pluginSettingsEntityManager = pluginSettingsEntityManager;
		this.groupVisibleGroupsEntityManager = groupVisibleGroupsEntityManager;
		this.userLocationEntityManager = userLocationEntityManager;
		this.locationToolbox = locationToolbox;
		this.rightRegistrar = rightRegistrar;
		// The usage check is built from the managers passed in, so it sees the same data as this
		// toolbox.
		maxUsageRightCheck = new MaxUsageRightCheck(rightRegistrar, groupRightsEntityManager, userRightsEntityManager, userGroupEntityManager);
	}

	/**
	 * Creates a complete group including the allowed and forbidden rights.
	 * 
	 * @param groupEntity the entity with group's base data
	 * @return the complete group
	 */
	public Group getGroup(GroupEntity groupEntity) {
		String groupId = groupEntity.getId();
		Group group = new Group(groupId);
		AccessList accessList = new AccessList();

		List<GroupRightsEntity> groupAccesses = groupRightsEntityManager.findByGroupId(groupId);
		for (GroupRightsEntity gr : groupAccesses) {
			try {
				// A right key unknown to the registrar is logged and skipped, so one stale row
				// does not fail the whole group.
				Right right = rightRegistrar.getRight(gr.getRightKey());
				if (gr.getAccessType() == IMTypeAR.Value.Allow) {
					accessList.allow(right);
				} else {
					accessList.restrict(right);
				}
			} catch (NotFoundException ex) {
				Helper.ERRORLOG(ex.getMessage());
			}
		}
		group.setAccessList(accessList);
		List<GroupVisibleGroupsEntity> groupVisibleGroupsEntities = groupVisibleGroupsEntityManager.findByGroupId(groupId);
		List<String> visibleGroupIds = new ArrayList<>();
		for (GroupVisibleGroupsEntity groupVisibleGroupsEntity : groupVisibleGroupsEntities) {
			visibleGroupIds.add(groupVisibleGroupsEntity.getVisibleGroupId());
		}
		// Added only when missing, so the list never holds the group's own ID twice.
		if (!visibleGroupIds.contains(groupId)) {
			visibleGroupIds.add(groupId);// a group always sees itself
		}
		group.setVisibleGroupIdsForMessaging(visibleGroupIds);
		group.setDefaultStartPage(groupEntity.getDefaultStartPage());
		// Converts the stored yes/no/default value into the Group's type via its string form.
		group.setLocationNeeded(new YesNoDefaultConverter().stringToValue(IMTypeyd.valueToString(groupEntity.getLocationNeeded())));
		group.setTimezone(groupEntity.getTimezone());
		return group;
	}

	/**
	 * Gets the complete group by the given group ID.
	 *
	 * @param groupId the group's ID
	 * @return the complete group
	 * @throws NotFoundException if the group doesn't exist
	 */
	public Group getGroupByGroupId(String groupId) throws NotFoundException {
		GroupEntity groupEntity = groupEntityManager.getGroupEntityById(groupId);
		if (null == groupEntity) {
			throw new NotFoundException("Group with group id (" + groupId + ") was not found!");
		}
		return getGroup(groupEntity);
	}
	
	/**
	 * Gets all complete groups.
	 *
	 * @return list with all groups
	 */
	public List<Group> getAllGroups() {
		List<Group> groups = new ArrayList<>();
		for (GroupEntity ge : groupEntityManager.getGroupEntitis()) {
			groups.add(getGroup(ge));
		}
		return groups;
	}
	
	/**
	 * Gets the ID's all groups from database
	 *
	 * @return list with all groups ID
	 */
	public List<String> getAllGroupIds() {
		List<String> groupIdsList = new ArrayList<>();
		List<GroupEntity> groupEntitiesList = groupEntityManager.getGroupEntitis();
		// A null result is treated as an empty list. Blank or null IDs are left out of the result.
		if (groupEntitiesList == null) {
			groupEntitiesList = new ArrayList<>();
		}
		for (GroupEntity groupEntity : groupEntitiesList) {
			String groupId = groupEntity.getId();
			if (groupId != null && !groupId.isEmpty())
				groupIdsList.add(groupId);
		}
		return groupIdsList;
	}

	/**
	 * Query the information about the group is exist.
	 * 
	 * @param groupId the group's ID
	 * @return true if matching group has found, otherwise false
	 */
	public boolean isGroupExists(String groupId) {
		return groupEntityManager.exists(groupId);
	}

	/**
	 * Calculates the effective right by the given list of access lists.
	 * 
	 * @param accessLists list of access lists
	 * @param forcedRights forced rights for a user, can be null
	 * @return the resulted effective right
	 */
	public EffectiveRight getEffectiveRight(List<AccessList> accessLists, AccessList forcedRights) {
		// Merging rule: a restriction in any access list beats an allowance in any other, whatever
		// the list order, because restricts always overwrite and allows only fill empty keys.
		// Example: group A allows R and group B restricts R, so R is denied either way round. A
		// right named in no list is not allowed.
		Map<Right, Boolean> rightsMap = new HashMap<Right, Boolean>();
		for (AccessList al : accessLists) {
			for (Right r : al.getRestrictedRights()) {
				rightsMap.put(r, false);
			}
			for (Right r : al.getAllowedRights()) {
				if (!rightsMap.containsKey(r)) {
					rightsMap.put(r, true);
				}
			}
		}
		if (forcedRights != null) {
			Map<Right, Boolean> mergedRightsMap = new HashMap<Right, Boolean>();
			// Forced rights are first merged among themselves the same way, so a right both
			// allowed and restricted here counts as restricted. Null means no forced rights.
			for (Right right : forcedRights.getRestrictedRights()) {
				mergedRightsMap.put(right, false);
			}
			for (Right right : forcedRights.getAllowedRights()) {
				if (!mergedRightsMap.containsKey(right)) {
					mergedRightsMap.put(right, true);
				}
			}

			//Forced rights override the group's rights
			Set<Right> mergedRightSet = mergedRightsMap.keySet();
			// Each forced entry overwrites the group result. A forced allow grants a right every
			// group restricts, and a forced restrict removes one a group allows.
			for (Right right : mergedRightSet) {
				rightsMap.put(right, mergedRightsMap.get(right));
			}
		}

		// Only rights mapped to true are kept. Empty input gives an empty EffectiveRight, and the
		// array order follows HashMap iteration, so it carries no meaning.
		List<Right> allowedRights = rightsMap.entrySet().stream().filter(e -> e.getValue())
				.map(e -> e.getKey()).collect(Collectors.toList());

		EffectiveRight effectiveRight = new EffectiveRight(allowedRights.toArray(new Right[0]));
		return effectiveRight;
	}

	/**
	 * Calculates the forced rights of a user by the given user ID.
	 * 
	 * @param userId user ID to calculate the forced rights
	 * @return the user's forced rights
	 */
	private AccessList getForcedRightsForUser(String userId) {
		// Null is returned only for a null or empty user ID. A user with no rows gets an empty
		// list.
		if (userId == null || userId.isEmpty())
			return null;
		AccessList forcedRights = new AccessList();
		List<UserRightsEntity> userAccesses = userRightsEntityManager.findByUserId(userId);
		for (UserRightsEntity ur : userAccesses) {
			try {
				Right right = rightRegistrar.getRight(ur.getRightKey());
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
	 * Groups are reduced to their access lists and merged by the rules of getEffectiveRight.
	 */
	public EffectiveRight getEffectiveRightFromGroups(Collection<Group> groups, AccessList forcedRights) {
		List<AccessList> accessLists = groups.stream().map(g -> g.getAccessList())
				.collect(Collectors.toList());
		return getEffectiveRight(accessLists, forcedRights);
	}

	/**
	 * Creates a complete user including all the necessary data.
	 * 
	 * @param accessEntity the entity with user's base data
	 * @return the complete user
	 */
	public User getUser(AccessEntity accessEntity) {
		String userId = accessEntity.getUserId();

		List<UserGroupEntity> userGroupEntities = userGroupEntityManager.findByUserId(userId);

		List<Group> userGroups = new ArrayList<>();
		List<String> userVisibleGroupIds = new ArrayList<>();
		Group primaryGroup = null;

		// Memberships pointing to a missing group are logged and skipped. The user is still built
		// from the remaining groups.
		for (UserGroupEntity ug : userGroupEntities) {
			try {
				Group group = getGroupByGroupId(ug.getGroupId());
				userGroups.add(group);
				// The primary group is the membership matching the access row's group ID.
				if (ug.getGroupId().equals(accessEntity.getGroupId())) {
					primaryGroup = group;
				}
				List<String> visibleGroupIds = group.getVisibleGroupIdsForMessaging();
				for (String visGroupId : visibleGroupIds) {
					// Visible IDs are collected across all groups without blanks or duplicates.
					if (visGroupId != null && !visGroupId.isEmpty() &&
							 !userVisibleGroupIds.contains(visGroupId)) {
						userVisibleGroupIds.add(visGroupId);
					}
				}
				// Sorted after each group, so the final list is in natural string order.
				Collections.sort(userVisibleGroupIds);
			} catch (NotFoundException ex) {
				Helper.ERRORLOG(ex.getMessage());
			}
		}

		List<PluginSettingsEntity> pluginSettingEntities = pluginSettingsEntityManager.findByUserId(userId, true);
		Set<String> pluginsSet = new HashSet<>();
		for (PluginSettingsEntity ps : pluginSettingEntities) {
			pluginsSet.add(ps.getPluginName());
		}

		AccessList forcedRights = getForcedRightsForUser(userId);

		//Get the locations of the user
		List<Location> userLocations = locationToolbox.getLocationsForUser(userId);

		// The User always gets a non-null forced-rights list, even when the user ID is blank.
		if (forcedRights == null) {
			forcedRights = new AccessList();
		}
		// Falls back to the first loaded group. It stays null only when no group could be loaded.
		if (primaryGroup == null && userGroups.size() != 0) {
			primaryGroup = userGroups.get(0);
		}
		User user = new User(accessEntity.getUserId(),
				accessEntity.getUsername(),
				userLocations,
				forcedRights,
				pluginsSet,
				userGroups,
				primaryGroup,
				userVisibleGroupIds);

		user.setUserPwCha(accessEntity.getUserPwCha());

		// Expiry is checked only when the revalidate mode is CHANGE. Otherwise the stored
		// must-change flag set above is returned unchanged.
		if (UserInfo.USER_REVALIDATE_DATA.CHANGE.equals(
				UserInfo.USER_REVALIDATE_DATA.getByString(accessEntity.getUserPwRev()))) {
			switch (UserInfo.USER_PW_EXPIRE_TYPE.getByString(accessEntity.getUserPwExpire())) {
				case DAYS:
					// The stored date uses the "yyyy.MM.dd" pattern. Because isAfter is strict, a
					// change is forced from the day after the expiry date, not on the date itself.
					// A blank or differently formatted value makes LocalDate.parse throw
					// DateTimeParseException.
					if (LocalDate.now().isAfter(LocalDate.parse(accessEntity.getUserPwExpDate(),
												DateTimeFormatter.ofPattern("yyyy.MM.dd")))) {
						user.setUserPwCha(true);
					}
					break;
				case LOGINS:
					// Under LOGINS the value from getUserPwDay is the allowed number of logins.
					// Example: with a limit of 5, a login count of 6 forces a change and a count
					// of 5 does not.
					if (accessEntity.getUserPwDay() < accessEntity.getUserPwLoginCount()) {
						user.setUserPwCha(true);
					}
					break;
				default:
			}
		}

		return user;
	}

	/**
	 * Gets the complete user by the given user ID.
	 *
	 * @param userId the user's ID
	 * @return the complete user
	 * @throws NotFoundException if the user doesn't exist
	 */
	public User getUserByUserId(String userId) throws NotFoundException {
		AccessEntity accessEntity = accessEntityManager.getAccessByUserId(userId);
		if (null == accessEntity) {
			throw new NotFoundException("User with user id (" + userId + ") was not found!");
		}
		return getUser(accessEntity);
	}

	private List<User> createUsers(List<AccessEntity> accessEntites) {
		List<User> users = new ArrayList<>();
		for (AccessEntity ae : accessEntites) {
			users.add(getUser(ae));
		}
		return users;
	}

	/**
	 * Lists the users in the database with base data only.
	 * 
	 * @return the list of all users
	 */
	public List<User> getAllUsers() {
		return createUsers(accessEntityManager.getAccessEntities());
	}

	/**
	 * Lists the users in the database who are in the supplied group.
	 *
	 * @param group the group
	 * @return the list of all users
	 */
	public List<User> getUsersInGroup(Group group) {
		// The table name comes from the manager. The group ID is bound as a query parameter.
		String sql = "INNER JOIN " + userGroupEntityManager.getTable() + " ug ON a.USERID = ug.USERID "
				+ "WHERE ug.ID=?";
		return createUsers(accessEntityManager.findAccessByCustomQuery(sql, group.getId()));
	}

	/**
	 * Queries the information about the user is exist.
	 * 
	 * @param userId user's ID
	 * @return true if matching user has found, otherwise false
	 */
	public boolean isUserExists(String userId) {
		return accessEntityManager.accessExists(userId);
	}

	/**
	 * Gets the number of the users in the database.
	 * 
	 * @return the number of the users
	 */
	public int getUserCount() {
		return accessEntityManager.getCount();
	}

	/**
	 * Gets the list of the devices users; currently returns all users.
	 * 
	 * @return the list of the users
	 */
	public List<User> getDeviceUsers() {
		// Every user is returned.
		return getAllUsers();
	}

	/**
	 * Creates a complete user info object by the given user.
	 * 
	 * @param user the user to create the info
	 * @return the matching user info
	 */
	public UserInfo getUserInfo(User user) {
		AccessEntity accessEntity = accessEntityManager.getAccessByUserId(user.getUserId());
		assert null != accessEntity;
		List<Location> allLocations = locationToolbox.getLocationsForUser(user.getUserId());

		List<Location> mostUsedLocations = new ArrayList<>();
		// Stored most-used IDs are kept only if the user still has that location. The stored order
		// is kept and duplicates are dropped.
		for (int locId : accessEntity.getMostUsedLocationIds()) {
			Optional<Location> optLoc = allLocations.stream().filter(l -> l.getId() == locId).findFirst();
			if (optLoc.isPresent()) {
				Location loc = optLoc.get();
				if (!mostUsedLocations.stream().anyMatch(l -> l.getId() == loc.getId())) {
					mostUsedLocations.add(loc);
				}
			}
		}
		List<UserGroupEntity> userGroupEntities = userGroupEntityManager.findByUserId(accessEntity.getUserId());
		Group primaryGroup = null;
		Set<Group> userGroups = new HashSet<>();

		for (UserGroupEntity ug : userGroupEntities) {
			try {
				Group group = getGroupByGroupId(ug.getGroupId());
				userGroups.add(group);
				// The matching test comes first in each pass, so a later matching group replaces
				// the first-group fallback set below.
				if (ug.getGroupId().equals(accessEntity.getGroupId())) {
					primaryGroup = group;
				}
				// Until a match is found, the first loaded group serves as primary.
				if (primaryGroup == null) {
					primaryGroup = group;
				}
			} catch (NotFoundException ex) {
				ex.printStackTrace();
			}
		}
		String userId = accessEntity.getUserId();

		// May be null for a blank user ID. getEffectiveRight accepts null.
		AccessList forcedRights = getForcedRightsForUser(userId);

		List<PluginSettingsEntity> pluginSettingEntities = pluginSettingsEntityManager.findByUserId(userId, true);
		Set<String> pluginsSet = new HashSet<>();
		for (PluginSettingsEntity ps : pluginSettingEntities) {
			pluginsSet.add(ps.getPluginName());
		}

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
		userInfo.setMostUsedLocations(mostUsedLocations);
		userInfo.setLocations(allLocations);
		// Effective rights are computed here from current groups and forced rights, not read from
		// storage.
		userInfo.setEffectiveRights(getEffectiveRightFromGroups(userGroups, forcedRights));
		userInfo.setPluginNames(pluginsSet);
		userInfo.setTimezone(accessEntity.getTimezone());
		userInfo.setGroups(userGroups);
		userInfo.setForcedRights(forcedRights);
		userInfo.setUserNote(accessEntity.getUserNote());
		userInfo.setRadiologistId(accessEntity.getRadiologistId());
		userInfo.setAckSystem(accessEntity.getAckSystem());
		userInfo.setAckWebViewer(accessEntity.getAckWebViewer());
		userInfo.setRadarGroupId(accessEntity.getRadarGroupId());
		userInfo.setUserForwardDev(accessEntity.getUserForwardDev());
		userInfo.setUserLocNeeded(new YesNoDefaultConverter().stringToValue(IMTypeyd.valueToString(accessEntity.getLocationNeeded())));
		userInfo.setRestrictServer(accessEntity.getRestrictServer());
		userInfo.setPrimaryGroup(primaryGroup);

		return userInfo;
	}

	/**
	 * Common part of the add and edit operations.
	 * 
	 * @param userInfo user's manipulatable info
	 * @param encodedPw encoded password
	 * @param hasAdminOrSuppRight flag to indicate that a user can modify
	 *     sensitive data or not.
	 * @throws NotFoundException if there is NOT EXIST PRIMARY GROUP 
	 *         for the user! 
	 * @throws UserRightException if a user wants to add a right which has
	 *         a max usage and there already this number of users who has got the right
	 */
	private void persistUser(UserInfo userInfo, String encodedPw, boolean hasAdminOrSuppRight) throws NotFoundException, UserRightException {
		// A primary group is required because its ID is written into the access row below.
		if (userInfo.getPrimaryGroup() == null) {
			throw new NotFoundException("User (" + userInfo.getUserId() + ") doesn't have a primary group!");
		}
		
		// The max-usage check runs before any write, so a rejected user leaves the database
		// unchanged.
		maxUsageRightCheck.check(userInfo);
		
		AccessEntity oldAe = accessEntityManager.getAccessByUserId(userInfo.getUserId());
		if (null == oldAe) {
			oldAe = new AccessEntity();
			oldAe.setRights("");
		}

		AccessEntity ae = new AccessEntity();
		ae.setUserId(userInfo.getUserId());
		ae.setPassword(encodedPw);
		// Both password columns always receive the same encoded value.
		ae.setPassword2(encodedPw);
		ae.setUsername(userInfo.getFullName());
		ae.setEmail1(userInfo.getEmail1());
		ae.setEmail2(userInfo.getEmail2());
		ae.setEmail3(userInfo.getEmail3());
		ae.setAddress(userInfo.getAddress());
		ae.setPhone1(userInfo.getPhone1());
		ae.setPhone2(userInfo.getPhone2());
		ae.setUserPwExpire(userInfo.getUserPwExpire().getName());
		ae.setUserPwDay(userInfo.getUserPwDay());
		// Changing the expiry type restarts the count: the login count goes back to 0 and, for
		// DAYS, the date becomes today plus userPwDay (30 gives the date 30 days from today).
		// Other types clear the date. For a new user the comparison is against the blank entity
		// built above.
		if (!ae.getUserPwExpire().equals(oldAe.getUserPwExpire())) {
			userInfo.setUserPwLoginCount(0);
			if (UserInfo.USER_PW_EXPIRE_TYPE.DAYS.equals(userInfo.getUserPwExpire())) {
				userInfo.setUserPwExpDate(LocalDate.now().plusDays(userInfo.getUserPwDay())
							.format(DateTimeFormatter.ofPattern("yyyy.MM.dd")));
			} else {
				userInfo.setUserPwExpDate("");
			}
		}
		ae.setUserPwLoginCount(userInfo.getUserPwLoginCount());
		// With NEVER the revalidate mode is stored blank, whatever the caller sent.
		if (UserInfo.USER_PW_EXPIRE_TYPE.NEVER.equals(userInfo.getUserPwExpire())) {
			ae.setUserPwRev("");
		} else {
			ae.setUserPwRev(userInfo.getUserPwRev().getName());
		}
		ae.setUserPwCha(userInfo.isUserPwCha());
		ae.setUserPwExpDate(userInfo.getUserPwExpDate());
		// Most-used locations are stored as an ID list in the caller's order.
		ae.setMostUsedLocationIds(userInfo.getMostUsedLocations().stream().map(l -> l.getId()).collect(Collectors.toList()));
		ae.setTimezone(userInfo.getTimezone());
		ae.setGroupId(userInfo.getPrimaryGroup().getId());
		ae.setRights(oldAe.getRights()); // keep the existing rights unchanged
		ae.setUserNote(userInfo.getUserNote());
		ae.setRadiologistId(userInfo.getRadiologistId());
		ae.setFlag("U");
		ae.setAckSystem(userInfo.isAckSystem());
		ae.setAckWebViewer(userInfo.isAckWebViewer());
		ae.setRadarGroupId(userInfo.getRadarGroupId());
		ae.setVersion(0);
		ae.setUserForwardDev(userInfo.getUserForwardDev());
		ae.setCodeForPw("");

		ae.setLocationNeeded(IMTypeyd.stringToValue(new YesNoDefaultConverter().valueToString(userInfo.getUserLocNeeded())));
		ae.setRestrictServer(userInfo.getRestrictServer());
		// The access row is written even when hasAdminOrSuppRight is false. This includes the
		// primary group ID, while group memberships and forced rights below are left as stored.
		accessEntityManager.persist(ae);

		if (hasAdminOrSuppRight) {
			List<UserGroupEntity> existingUserGroupsList = userGroupEntityManager.findByUserId(userInfo.getUserId());
			Set<String> existingUserGroups = existingUserGroupsList.stream().map(g -> g.getGroupId())
					.collect(Collectors.toSet());

			Set<String> newUserGroups = userInfo.getGroups().stream().map(g -> g.getId()).collect(Collectors.toSet());

			// Only the differences are written: removed memberships are deleted and added ones
			// inserted. Memberships in both sets are untouched.
			DiffResult<String> groupChanges = DiffUtils.Diff(existingUserGroups, newUserGroups);
			for (String groupId : groupChanges.getRemoved()) {
				userGroupEntityManager.remove(userInfo.getUserId(), groupId);
			}

			for (String groupId : groupChanges.getAdded()) {
				UserGroupEntity uge = new UserGroupEntity();
				uge.setUserId(userInfo.getUserId());
				uge.setGroupId(groupId);
				userGroupEntityManager.persist(uge);
			}

			List<UserRightsEntity> userRightsEntityList = userRightsEntityManager.findByUserId(userInfo.getUserId());
			// Assumes at most one stored row per right key. A duplicate key makes Collectors.toMap
			// throw IllegalStateException.
			Map<String, Boolean> userRightsMap = userRightsEntityList.stream().collect(
					Collectors.toMap(UserRightsEntity::getRightKey, e -> e.getAccessType() == IMTypeAR.Value.Allow));

			Map<String, Boolean> newUserRightsMap = new HashMap<String, Boolean>();

			AccessList forcedRightsAccList = userInfo.getForcedRights();
			for (Right right : forcedRightsAccList.getAllowedRights()) {
				newUserRightsMap.put(right.getId(), Boolean.TRUE);
			}
			// Restrictions are put after allowances, so a right in both lists is stored as
			// Restrict.
			for (Right right : forcedRightsAccList.getRestrictedRights()) {
				newUserRightsMap.put(right.getId(), Boolean.FALSE);
			}

			MapDiffResult<String, Boolean> rightChanges = DiffUtils.DiffMaps(userRightsMap, newUserRightsMap);

			for (String rightKey : rightChanges.getRemoved()) {
				userRightsEntityManager.remove(userInfo.getUserId(), rightKey);
			}

			for (String rightKey : rightChanges.getAdded()) {
				UserRightsEntity ure = new UserRightsEntity();
				ure.setUserId(userInfo.getUserId());
				ure.setRightKey(rightKey);
				ure.setAccessType(newUserRightsMap.get(rightKey) ? IMTypeAR.Value.Allow : IMTypeAR.Value.Restrict);
				userRightsEntityManager.persist(ure);
			}

			// A changed access type is written by persisting a fresh entity with the same user and
			// right key.
			for (Map.Entry<String, Boolean> rightEntry : rightChanges.getChanged()) {
				UserRightsEntity ure = new UserRightsEntity();
				ure.setUserId(userInfo.getUserId());
				ure.setRightKey(rightEntry.getKey());
				ure.setAccessType(rightEntry.getValue() ? IMTypeAR.Value.Allow : IMTypeAR.Value.Restrict);
				userRightsEntityManager.persist(ure);
			}
		}
		// plugins
		List<PluginSettingsEntity> pluginSettingEntities = pluginSettingsEntityManager.findByUserId(userInfo.getUserId(), true);
		Set<String> pluginsSet = new HashSet<>();
		for (PluginSettingsEntity ps : pluginSettingEntities) {
			pluginsSet.add(ps.getPluginName());
		}

		Set<String> newPluginsSet = userInfo.getPluginNames();
		// Plugins are synced for every caller, whatever the admin flag. Newly added plugins are
		// stored enabled.
		DiffResult<String> pluginChanges = DiffUtils.Diff(pluginsSet, newPluginsSet);

		for (String pluginName : pluginChanges.getRemoved()) {
			pluginSettingsEntityManager.remove(userInfo.getUserId(), pluginName);
		}
		for (String pluginName : pluginChanges.getAdded()) {
			PluginSettingsEntity pse = new PluginSettingsEntity();
			pse.setUserId(userInfo.getUserId());
			pse.setPluginName(pluginName);
			pse.setPluginEnabled(true);
			pluginSettingsEntityManager.persist(pse);
		}
		// user locations
		List<Location> userLocationsList = locationToolbox.getLocationsForUser(userInfo.getUserId());
		// Location IDs are compared as strings and parsed back to int for the database calls. An
		// unparsable ID is logged and skipped, so the other IDs are still processed.
		Set<String> userLocationIdsSet = userLocationsList.stream().map(l -> Integer.toString(l.getId())).collect(Collectors.toSet());

		Set<String> newUserLocationIdsSet = userInfo.getLocations().stream().map(l -> Integer.toString(l.getId()))
				.collect(Collectors.toSet());

		DiffResult<String> locationChanges = DiffUtils.Diff(userLocationIdsSet, newUserLocationIdsSet);
		for (String strLocationId : locationChanges.getRemoved()) {
			try {
				int locationId = Integer.parseInt(strLocationId);
				userLocationEntityManager.remove(userInfo.getUserId(), Integer.valueOf(locationId));
			} catch (NumberFormatException nfe) {
				Helper.ERRORLOG(Helper.throwable2String(nfe));
			}
		}

		for (String strLocationId : locationChanges.getAdded()) {
			int locationId;
			try {
				locationId = Integer.parseInt(strLocationId);
			} catch (NumberFormatException nfe) {
				Helper.ERRORLOG(Helper.throwable2String(nfe));
				continue;
			}

			UserLocationEntity ule = new UserLocationEntity();
			ule.setUserId(userInfo.getUserId());
			ule.setLocationId(locationId);
			// A newly linked location is never marked as the user's default.
			ule.setBDefaultForUser(IMTypeyd.stringToValue("no"));
			userLocationEntityManager.persist(ule);
		}
	}

	/**
	 * Adds a new user
	 * 
	 * @param userInfo user's manipulatable info
	 * @param password password
	 * @throws AlreadyExistsException if the user already exist with the same ID
	 * @throws NotFoundException if there is NOT EXIST PRIMARY GROUP 
	 *         for the user! 
	 * @throws UserRightException if a user wants to add a right which has
	 *         a max usage and there already this number of users who has got the right
	 */
	public void addUser(UserInfo userInfo, String password) throws AlreadyExistsException, NotFoundException, UserRightException {
		// The password is encoded before anything else, so only the encoded form reaches storage.
		String encodedPw = Helper.encodePwdNoThrow(password);
		addUserWithEncodedPw(userInfo, encodedPw);
	}

	/**
	 * Adds a new user with the encoded password.
	 * 
	 * @param userInfo user's manipulatable info
	 * @param encodedPw encoded password
	 * @throws AlreadyExistsException if the user already exist with the same ID
	 * @throws NotFoundException if there is NOT EXIST PRIMARY GROUP 
	 *         for the user! 
	 * @throws UserRightException if a user wants to add a right which has
	 *         a max usage and there already this number of users who has got the right
	 */
	public void addUserWithEncodedPw(UserInfo userInfo, String encodedPw) throws AlreadyExistsException, NotFoundException, UserRightException {
		// Creation is refused when the ID exists. The full write path runs with the admin flag
		// set, so groups and forced rights are stored too.
		if (isUserExists(userInfo.getUserId()))
			throw new AlreadyExistsException("User (" + userInfo.getUserId() + ") already exists!");
		persistUser(userInfo, encodedPw, true);
		// Settings are copied only after the user is persisted. An XML parse failure is logged and
		// the new user stays in place.
		try {
			ServerConfigReader.copyUserSettings(userInfo.getCopySettingsFromUser(), userInfo.getUserId());
			ProfileReader.copyUserSettings(userInfo.getCopySettingsFromUser(), userInfo.getUserId());
		} catch (OwnXMLParseException e) {
			Helper.ERRORLOG(Helper.throwable2String(e));
		}
	}

	/**
	 * Edits an existing user.
	 * 
	 * @param userInfo user's manipulatable info
	 * @param hasAdminOrSuppRight flag to indicate that a user can modify
	 *     sensitive data or not.
	 * @throws NotFoundException if there is NOT EXIST PRIMARY GROUP 
	 *         for the user! 
	 * @throws UserRightException if a user wants to add a right which has
	 *         a max usage and there already this number of users who has got the right
	 */
	public void editUser(UserInfo userInfo, boolean hasAdminOrSuppRight) throws NotFoundException, UserRightException {
		AccessEntity origAe = accessEntityManager.getAccessByUserId(userInfo.getUserId());
		if (null == origAe) {
			throw new NotFoundException("User (" + userInfo.getUserId() + ") doesn't exists!");
		}
		// The ID is taken from the stored row, so the stored form replaces the one the caller
		// supplied.
		userInfo.setUserId(origAe.getUserId()); // ID can't be modified!
		// The stored password is passed through, so editing a user never changes the password.
		persistUser(userInfo, origAe.getPassword(), hasAdminOrSuppRight);
	}

	/**
	 * Changes the password of the user.
	 * 
	 * @param user the user to change password
	 * @param oldPassword old password
	 * @param newPassword new password
	 * @throws NotFoundException if the user to change password not exists
	 * @throws NotMatchingPasswords if the old passwords are not matching. 
	 */
	public void changePassword(User user, String oldPassword, String newPassword) throws NotFoundException, NotMatchingPasswords {
		AccessEntity ae = accessEntityManager.getAccessByUserId(user.getUserId());
		if (null == ae) {
			throw new NotFoundException("User (" + user.getUserId() + ") doesn't exists!");
		}

		// The old password is checked by comparing encodings, so the same encoding must be used as
		// when it was stored.
		String encOldPassword = Helper.encodePwdNoThrow(oldPassword);
		if (!ae.getPassword().equals(encOldPassword)) {
			throw new NotMatchingPasswords("The provided old password doesn't match the password stored for user (" + user.getUserId() + ")!");
		}
		// A password policy failure is rethrown as NotFoundException with the policy message.
		// Callers cannot tell it apart from a missing user by type alone.
		try {
			PasswordToolbox.checkNewPassword(newPassword);
		} catch (Throwable e) {
			throw new NotFoundException(e.getMessage());
		}

		String encNewPassword = Helper.encodePwdNoThrow(newPassword);
		ae.setPassword(encNewPassword);
		ae.setPassword2(encNewPassword);
		// The expiry restarts only in CHANGE mode: a new date for DAYS, a zero login count for
		// LOGINS.
		if (UserInfo.USER_REVALIDATE_DATA.CHANGE.equals(UserInfo.USER_REVALIDATE_DATA.getByString(ae.getUserPwRev()))) {
			switch (UserInfo.USER_PW_EXPIRE_TYPE.getByString(ae.getUserPwExpire())) {
				case DAYS:
					ae.setUserPwExpDate(LocalDate.now().plusDays(ae.getUserPwDay())
							.format(DateTimeFormatter.ofPattern("yyyy.MM.dd")));
					break;
				case LOGINS:
					ae.setUserPwLoginCount(0);
					break;
				default:
			}
		}
		// A self-service change always clears the must-change flag, whatever the mode.
		ae.setUserPwCha(false);
		accessEntityManager.persist(ae);
	}

	/**
	 * Change the password of the user by an admin.
	 * 
	 * @param user the user to change password
	 * @param password the new password
	 * @throws NotFoundException if the user to change password not exists
	 */
	public void rewritePassword(User user, String password) throws NotFoundException {
		// The new password must pass the policy before encoding. A failure surfaces as
		// NotFoundException carrying the policy message.
		try {
			PasswordToolbox.checkNewPassword(password);
		} catch (Throwable e) {
			throw new NotFoundException(e.getMessage());
		}
		String encodedPw = Helper.encodePwdNoThrow(password);
		rewriteEncodedPassword(user, encodedPw);
	}

	/**
	 * Change the encoded password of the user by an admin.
	 * 
	 * @param user the user to change password
	 * @param encodedPw the new encoded password
	 * @throws NotFoundException if the user to change password not exists
	 */
	public void rewriteEncodedPassword(User user, String encodedPw) throws NotFoundException {
		AccessEntity ae = accessEntityManager.getAccessByUserId(user.getUserId());
		if (null == ae) {
			throw new NotFoundException("User (" + user.getUserId() + ") doesn't exists!");
		}
		// Only the first password column is written here.
		ae.setPassword(encodedPw);
		// The expiry restarts only in ADMIN mode. The must-change flag is left as stored.
		if (UserInfo.USER_REVALIDATE_DATA.ADMIN.equals(UserInfo.USER_REVALIDATE_DATA
									.getByString(ae.getUserPwRev()))) {
			switch (UserInfo.USER_PW_EXPIRE_TYPE.getByString(ae.getUserPwExpire())) {
				case DAYS:
					ae.setUserPwExpDate(LocalDate.now().plusDays(ae.getUserPwDay())
							.format(DateTimeFormatter.ofPattern("yyyy.MM.dd")));
					break;
				case LOGINS:
					ae.setUserPwLoginCount(0);
					break;
				default:
			}
		}
		accessEntityManager.persist(ae);
	}

	/**
	 * Deletes a user
	 * 
	 * @param user the user to delete
	 * @throws NotFoundException if the user to delete not exists
	 */
	public void deleteUser(User user) throws NotFoundException {
		AccessEntity ae = accessEntityManager.getAccessByUserId(user.getUserId());
		if (null == ae) {
			throw new NotFoundException("User (" + user.getUserId() + ") doesn't exists!");
		}

		// Dependent rows are deleted before the access row itself.
		userRightsEntityManager.remove(user.getUserId());
		pluginSettingsEntityManager.remove(user.getUserId());
		userGroupEntityManager.removeByUserId(user.getUserId());
		userLocationEntityManager.remove(user.getUserId());
		accessEntityManager.remove(ae);
		// remove the user's data directory as well
		String dirName = IMEnvBase.getEnv("USERS_DATA") + "/" + user.getUserId();
		// The data directory is USERS_DATA plus the user ID. It is deleted only when it exists.
		File userDirName = new File(dirName);
		if (userDirName.exists())
			Helper.removeDirectoryRecursively(dirName);
	}

	private void persistGroup(Group group) throws UserRightException  {
		// The max-usage check runs before any write, so a rejected group is not stored.
		maxUsageRightCheck.check(group);
		
		GroupEntity existingGroupEntity = groupEntityManager.getGroupEntityById(group.getId());
		if (null == existingGroupEntity) {
			existingGroupEntity = new GroupEntity();
			existingGroupEntity.setHardRights("");
		}

		GroupEntity groupEntity = new GroupEntity();
		groupEntity.setId(group.getId());
		// Hard rights are kept from the stored row, or set blank for a new group. The Group object
		// cannot change them.
		groupEntity.setHardRights(existingGroupEntity.getHardRights());
		groupEntity.setVersion(0);
		groupEntity.setDefaultStartPage(group.getDefaultStartPage());
		groupEntity.setLocationNeeded(IMTypeyd.stringToValue(new YesNoDefaultConverter().valueToString(group.getLocationNeeded())));
		groupEntity.setTimezone(group.getTimezone());
		groupEntityManager.persist(groupEntity);

		List<GroupRightsEntity> existingGroupRightsList = groupRightsEntityManager.findByGroupId(group.getId());
		// Assumes at most one stored row per right key. A duplicate makes toMap throw
		// IllegalStateException.
		Map<String, Boolean> existingGroupRights = existingGroupRightsList.stream().collect(
				Collectors.toMap(GroupRightsEntity::getRightKey, e -> e.getAccessType() == IMTypeAR.Value.Allow));

		Map<String, Boolean> newGroupRights = new HashMap<String, Boolean>();
		for (Right r : group.getAccessList().getAllowedRights()) {
			newGroupRights.put(r.getId(), true);
		}
		// Restrictions are put last, so a right both allowed and restricted is stored as Restrict.
		for (Right r : group.getAccessList().getRestrictedRights()) {
			newGroupRights.put(r.getId(), false);
		}

		MapDiffResult<String, Boolean> rightChanges = DiffUtils.DiffMaps(existingGroupRights, newGroupRights);

		for (String rightKey : rightChanges.getRemoved()) {
			groupRightsEntityManager.remove(group.getId(), rightKey);
		}
		for (String rightKey : rightChanges.getAdded()) {
			GroupRightsEntity gre = new GroupRightsEntity();
			gre.setGroupId(group.getId());
			gre.setRightKey(rightKey);
			gre.setAccessType(newGroupRights.get(rightKey) ? IMTypeAR.Value.Allow : IMTypeAR.Value.Restrict);
			groupRightsEntityManager.persist(gre);
		}
		for (Map.Entry<String, Boolean> rightEntry : rightChanges.getChanged()) {
			GroupRightsEntity gre = new GroupRightsEntity();
			gre.setGroupId(group.getId());
			gre.setRightKey(rightEntry.getKey());
			gre.setAccessType(rightEntry.getValue() ? IMTypeAR.Value.Allow : IMTypeAR.Value.Restrict);
			groupRightsEntityManager.persist(gre);
		}

		// group visibility
		List<GroupVisibleGroupsEntity> groupVisibleGroupEntities = groupVisibleGroupsEntityManager.findByGroupId(group.getId());
		Set<String> existingVisibleGroupIds = groupVisibleGroupEntities.stream().map(g -> g.getVisibleGroupId()).collect(Collectors.toSet());
		List<String> newVisibleGroupIds = group.getVisibleGroupIdsForMessaging();

		// Because getGroup always adds the group's own ID, a group read and saved back gets a
		// visibility row for itself.
		DiffResult<String> visibleGroupChanges = DiffUtils.Diff(existingVisibleGroupIds, newVisibleGroupIds);

		for (String groupId : visibleGroupChanges.getRemoved()) {
			groupVisibleGroupsEntityManager.remove(group.getId(), groupId);
		}
		for (String groupId : visibleGroupChanges.getAdded()) {
			GroupVisibleGroupsEntity gvge = new GroupVisibleGroupsEntity();
			gvge.setGroupId(group.getId());
			gvge.setVisibleGroupId(groupId);
			groupVisibleGroupsEntityManager.persist(gvge);
		}
	}

	/**
	 * Adds a new group
	 * 
	 * @param group the group to add
	 * @throws AlreadyExistsException if a group with the same ID already
	 *     exists.
	 * @throws UserRightException if a user wants to add a right which has
	 *         a max usage and there already this number of users who has got the right
	 */
	public void addGroup(Group group) throws AlreadyExistsException, UserRightException {
		if (isGroupExists(group.getId())) {
			throw new AlreadyExistsException("Group (" + group.getId() + ") already exists!");
		}
		persistGroup(group);
	}

	/**
	 * Edits an existing group.
	 * 
	 * @param group the group to edit
	 * @throws NotFoundException if the group not exists
	 * @throws UserRightException if a user wants to add a right which has
	 *         a max usage and there already this number of users who has got the right
	 */
	public void editGroup(Group group) throws NotFoundException, UserRightException {
		GroupEntity origGe = groupEntityManager.getGroupEntityById(group.getId());
		if (null == origGe) {
			throw new NotFoundException("Group (" + group.getId() + ") doesn't exists!");
		}

		persistGroup(group);
	}

	/**
	 * Deletes a group
	 * 
	 * @param group the group to delete
	 * @return true if delete was successful, false otherwise
	 * @throws NotFoundException if the group not exists
	 */
	public boolean deleteGroup(Group group) throws NotFoundException {
		GroupEntity ge = groupEntityManager.getGroupEntityById(group.getId());
		if (null == ge) {
			throw new NotFoundException("Group (" + group.getId() + ") doesn't exists!");
		}
		// A group with any member is never deleted. False is returned and nothing is removed.
		if (userGroupEntityManager.findByGroupId(group.getId()).size() != 0) {
			return false;
		}

		// Rights and visibility rows are removed before the group row.
		groupRightsEntityManager.remove(group.getId());
		groupVisibleGroupsEntityManager.remove(group.getId());
		userGroupEntityManager.removeByGroupId(group.getId());
		groupEntityManager.remove(ge);

		return true;
	}
	
	/**
	 * Query the number of users have a right with the given id.
	 * Include all users who has this right!
	 * 
	 * @param rightId the ID of a right.
	 * @return number of users
	 */
	public int getNumOfUsageForRight(String rightId) {
		return maxUsageRightCheck.getNumOfUsageForRight(rightId);
	}

	/**
	 * Fills the user rights, group rights and user group tables for the upgrade
	 * if all of them are empty.
	 */
	public void check78Upgrade() {
		// The fill runs only when all three tables are empty. If any of them has rows, none is
		// filled.
		if (userRightsEntityManager.isEmpty() && groupRightsEntityManager.isEmpty() && userGroupEntityManager.isEmpty()) {
			userRightsEntityManager.fill78Upgrade();
			System.out.println(" - UserRights upgrade done");
			groupRightsEntityManager.fill78Upgrade();
			System.out.println(" - GroupRights upgrade done");
			userGroupEntityManager.fill78Upgrade();
			System.out.println(" - UserGroup upgrade done");
		} else {
			System.out.println(" - upgrade not needed");
		}
	}
}
