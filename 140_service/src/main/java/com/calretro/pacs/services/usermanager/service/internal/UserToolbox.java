package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.colidmapper.types.YesNoDefaultConverter;
import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.modules.gwt.descriptors.messaging.GroupMemberUser;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.CustomRight;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.GroupEditPreferences;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserEditPreferences;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo.USER_PW_EXPIRE_TYPE;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo.USER_REVALIDATE_DATA;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserSchemeData;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.exception.usermanager.AlreadyExistsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotMatchingPasswords;
import com.calretro.pacs.modules.gwt.exception.usermanager.UserRightException;
import com.calretro.pacs.modules.gwt.session.right.Access;
import com.calretro.pacs.modules.gwt.session.right.AccessList;
import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntity;
import com.calretro.pacs.services.usermanager.service.entities.CompositeEntityToolbox;
import com.calretro.pacs.services.usermanager.service.entities.GroupEntity;
import com.calretro.pacs.services.usermanager.service.entities.GroupRightsEntity;
import com.calretro.pacs.services.usermanager.service.entities.GroupVisibleGroupsEntity;
import com.calretro.pacs.services.usermanager.service.entities.UserEffectiveRightsEntity;
import com.calretro.pacs.services.usermanager.service.entities.UserEffectiveRightsEntityEnum;
import com.calretro.pacs.services.usermanager.service.entities.UserGroupEntity;
import com.calretro.pacs.services.usermanager.service.entities.UserLocationEntity;
import com.calretro.pacs.services.usermanager.service.entities.UserRightsEntity;
import com.calretro.pacs.services.usermanager.service.entities.UserWorkstationEntityManagerIf;
import com.calretro.pacs.viewer.generate.generatedFiles.Preferences;
import com.calretro.pacs.viewer.reader.ProfileReader;
import com.calretro.pacs.viewer.reader.ServerConfigReader;
import com.calretro.pacs.viewer.reader.configs.ConfigIOPreferences;

import mellevex.imsession.IMEnv;
import mellevex.jsputil.PasswordToolbox;
import mellevex.types.enumeration.IMTypeAR;
import mellevex.types.enumeration.IMTypeAR.Value;
import mellevex.types.enumeration.IMTypebv;
import mellevex.types.enumeration.IMTypeyd;
import mellevex.types.string.IMTypePANM;
import mellevex.util.Helper;
import mellevex.util.UserPreferences;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class UserToolbox extends BaseToolbox {
    public static final DateTimeFormatter USER_LOGIN_EXP_DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMdd");


    /**
     * Builds a Group from its entity, filling its access list from stored group rights and its
     * messaging visibility from the visible-groups table. Any right key that no longer resolves to
     * a Right is logged and skipped, so one stale row does not make the whole group unreadable.
     */
    public static Group getGroup(GroupEntity groupEntity) {
        String groupId = groupEntity.getId();
        Group group = new Group(groupId);
        AccessList accessList = new AccessList();

        List<GroupRightsEntity> groupAccesses = getGroupRightsEntityManager().findByGroupId(groupId);
        for (GroupRightsEntity gr : groupAccesses) {
            try {
                Right right = BaseToolbox.getRight(gr.getRightKey());
                // Any access type other than Allow counts as a restriction, so an unexpected
                // stored value falls on the restrictive side.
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

        List<GroupVisibleGroupsEntity> groupVisibleGroupsEntities = getGroupVisibleGroupsEntityManager().findByGroupId(groupId);
        Set<String> visibleGroupIds = new HashSet<>();
        for (GroupVisibleGroupsEntity groupVisibleGroupsEntity : groupVisibleGroupsEntities) {
            visibleGroupIds.add(groupVisibleGroupsEntity.getVisibleGroupId());
        }
        // A group can always see its own members for messaging, even when no visible-groups row
        // says so. This id is not written back here; persistGroup stores whatever set the caller
        // passes in.
        if (!visibleGroupIds.contains(groupId)) {
            visibleGroupIds.add(groupId);
        }
        group.setVisibleGroupIdsForMessaging(visibleGroupIds);

        // The entity value goes through its string form into the yes/no/default converter, so a
        // group can hold a third "default" state besides yes and no.
        group.setLocationNeeded(new YesNoDefaultConverter().stringToValue(IMTypeyd.valueToString(groupEntity.getLocationNeeded())));
        group.setTimezone(groupEntity.getTimezone());

        return group;
    }

    // *********************************************************************************************************************************************
    //  Group functions
    // *********************************************************************************************************************************************

    /**
     * Retrieves a Group object by its ID from the database.
     *
     * @param groupId the ID of the group to retrieve.
     * @return the Group object corresponding to the group ID.
     * @throws NotFoundException if the group with the given ID is not found.
     */
    public static Group getGroupByGroupId(String groupId) throws NotFoundException {
        GroupEntity groupEntity = getGroupEntityManager().getGroupEntityById(groupId);
        if (null == groupEntity) {
            throw new NotFoundException("Group with group id (" + groupId + ") was not found!");
        }
        Group group = getGroup(groupEntity);

        // Group preferences are stored under the group id with a leading '#', which keeps them
        // apart from user preferences stored under the bare user id. Passing true for doNotResolve
        // makes the settings facade return the group's own values rather than resolved ones.
        GroupEditPreferences groupPrefs = getGroupEditPreferences("#" + groupId, true);
        group.setDefaultStartPage(groupPrefs.getDefaultPage());
        group.setViewerVersion(groupPrefs.getViewerVersion());

        return group;
    }

    /**
     * Retrieves all groups from the database.
     *
     * @return a list of Group objects.
     */
    public static List<Group> getAllGroups() {
        // Unlike getGroupByGroupId, this builds groups straight from their entities, so the
        // default start page and viewer version are left unset.
        List<Group> groups = new ArrayList<>();
        for (GroupEntity ge : getGroupEntityManager().getGroupEntitis()) {
            groups.add(getGroup(ge));
        }
        return groups;
    }

    /**
     * Retrieves all group IDs from the database.
     *
     * @return a set of group IDs.
     */
    public static Set<String> getAllGroupIds() {
        Set<String> groupIdsList = new HashSet<>();

        // A null list from the entity manager is treated as empty, and null or empty ids are
        // dropped, so the returned set holds only usable group ids.
        List<GroupEntity> groupEntitiesList = getGroupEntityManager().getGroupEntitis();
        if (groupEntitiesList == null) {
            groupEntitiesList = new ArrayList<>();
        }

        for (GroupEntity groupEntity : groupEntitiesList) {
            String groupId = groupEntity.getId();
            if (groupId != null && !groupId.isEmpty()) {
                groupIdsList.add(groupId);
            }
        }

        return groupIdsList;
    }

    /**
     * Checks if a group with the given ID exists in the database.
     *
     * @param groupId the ID of the group to check for existence.
     * @return true if the group exists, false otherwise.
     */
    public static boolean isGroupExists(String groupId) {
        return getGroupEntityManager().exists(groupId);
    }


    // *********************************************************************************************************************************************
    //  User fnuctions
    // *********************************************************************************************************************************************

    /**
     * Retrieves the effective rights from a list of access lists and forced rights.
     * The effective rights are the rights that a user has based on the rights of their groups and any forced rights.
     *
     * @param forcedRights The list of forced rights that a user has.
     * @return An EffectiveRight object representing the effective rights derived from the provided access lists and forced rights.
     */
    public static EffectiveRight getEffectiveRight(List<AccessList> accessLists, AccessList forcedRights) {
        // Merges several access lists into one set of allowed rights. Inside the group lists a
        // restriction beats an allow whatever the order, so a right restricted by any group stays
        // denied. Forced rights are applied last and override the group result for every right
        // they name. For example, with group A allowing X and group B restricting X, X is denied;
        // if the forced list then allows X, X is granted.
        Map<Right, Boolean> rightsMap = new HashMap<Right, Boolean>();

        // Merge all access lists into a map of rights
        for (AccessList al : accessLists) {
            // Restrictions are written unconditionally, so a restriction from a later list
            // replaces an allow recorded from an earlier one.
            for (Right r : al.getRestrictedRights()) {
                rightsMap.put(r, false);
            }

            for (Right r : al.getAllowedRights()) {
                // An allow only fills a gap; it never overwrites a false that an earlier or the
                // same list has set.
                if (!rightsMap.containsKey(r)) {
                    rightsMap.put(r, true);
                }
            }
        }

        // Merge forced rights into the map of rights
        if (forcedRights != null) {
            // Forced rights are first resolved among themselves, restrict winning over allow, and
            // only then copied over the group map. A forced right that both allows and restricts
            // therefore ends up restricted.
            Map<Right, Boolean> mergedRightsMap = new HashMap<Right, Boolean>();

            for (Right right : forcedRights.getRestrictedRights()) {
                mergedRightsMap.put(right, false);
            }
            for (Right right : forcedRights.getAllowedRights()) {
                if (!mergedRightsMap.containsKey(right)) {
                    mergedRightsMap.put(right, true);
                }
            }

            Set<Right> mergedRightSet = mergedRightsMap.keySet();
            for (Right right : mergedRightSet) {
                rightsMap.put(right, mergedRightsMap.get(right));
            }
        }

        // Filter out the disallowed rights
        List<Right> allowedRights = rightsMap.entrySet().stream()
                .filter(e -> e.getValue())
                .map(e -> e.getKey())
                .collect(Collectors.toList());

        // Only rights mapped to true reach the result. Rights never mentioned and rights
        // restricted anywhere are both simply absent.
        EffectiveRight effectiveRight = new EffectiveRight(allowedRights.toArray(new Right[0]));
        return effectiveRight;
    }

    /**
     * Retrieves the forced rights for a given user by their user ID.
     *
     * @param userId the ID of the user for whom to retrieve the forced rights
     * @return an AccessList object representing the forced rights for the specified user, or null if the user ID is null or empty
     */
    private static AccessList getForcedRightsForUser(String userId) {
        // A null or empty user id gives null rather than an empty list; callers that need a list
        // must check for that.
        if (userId != null && !userId.isEmpty()) {
            AccessList forcedRights = new AccessList();
            List<UserRightsEntity> userAccesses = getUserRightsEntityManager().findByUserId(userId);
            for (UserRightsEntity ur : userAccesses) {
                try {
                    // Right keys that cannot be resolved are logged and skipped, as in getGroup,
                    // so the forced list can hold fewer entries than the stored rows.
                    Right right = BaseToolbox.getRight(ur.getRightKey());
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
        return null;
    }

    /**
     * Retrieves the effective rights for a given user based on the groups they belong to and any forced rights.
     *
     * @param groups a collection of groups that the user belongs to
     * @return an EffectiveRight object representing the effective rights for the specified user
     */
    public static EffectiveRight getEffectiveRightFromGroups(Collection<Group> groups, AccessList forcedRights) {
        // The collection may be a List or a Set. Because restrictions win inside the merge, the
        // order of the groups does not change the result.
        List<AccessList> accessLists = groups.stream().map(g -> g.getAccessList()).collect(Collectors.toList());
        return getEffectiveRight(accessLists, forcedRights);
    }

    /**
     * Returns a User object from the given AccessEntity object.
     *
     * @param accessEntity The AccessEntity object to be converted.
     * @return The User object corresponding to the given AccessEntity object.
     */
    public static User getUser(AccessEntity accessEntity) {
        // Builds a runtime User from the access row: its groups, the union of the groups' visible
        // ids for messaging, forced rights, locations, and the password-change flag.
        String userId = accessEntity.getUserId();

        List<UserGroupEntity> userGroupEntities = getUserGroupEntityManager().findByUserId(userId);
        List<Group> userGroups = new ArrayList<>();
        Set<String> userVisibleGroupIds = new HashSet<>();
        Group primaryGroup = null;
        for (UserGroupEntity ug : userGroupEntities) {
            try {
                // Each membership loads the full group, including a settings lookup for its
                // preferences. A membership pointing at a missing group is logged and skipped, not
                // fatal.
                Group group = getGroupByGroupId(ug.getGroupId());
                userGroups.add(group);
                // The stored primary group id only counts when the user is also a member of that
                // group through a membership row.
                if (ug.getGroupId().equals(accessEntity.getGroupId())) {
                    primaryGroup = group;
                }

                Set<String> visibleGroupIds = group.getVisibleGroupIdsForMessaging();
                for (String visGroupId: visibleGroupIds) {
                    // Null and empty visible-group ids are dropped. The contains check only avoids
                    // a redundant add, because a Set would ignore duplicates anyway.
                    if (visGroupId != null && !visGroupId.isEmpty() && !userVisibleGroupIds.contains(visGroupId)) {
                        userVisibleGroupIds.add(visGroupId);
                    }
                }
            } catch (NotFoundException ex) {
                Helper.ERRORLOG(ex.getMessage());
            }
        }

        AccessList forcedRights = getForcedRightsForUser(userId);

        List<Location> userLocations = LocationToolbox.getLocationsForUser(userId);
        // getForcedRightsForUser gives null only for a null or empty id. An empty list is put in
        // its place so User always receives a non-null access list.
        if (forcedRights == null) {
            forcedRights = new AccessList();
        }

        // If the stored primary group is not among the memberships, the first loaded group is
        // used. The User gets a null primary group only when the user has no loadable group at
        // all.
        if (primaryGroup == null && userGroups.size() != 0) {
            primaryGroup = userGroups.get(0);
        }

        User user = new User(accessEntity.getUserId(), accessEntity.getUsername(), userLocations, forcedRights, userGroups, primaryGroup, userVisibleGroupIds);
        user.setUserPwCha(accessEntity.getUserPwCha());
        // When revalidation is set to CHANGE, the stored flag is replaced by a live expiry check,
        // so a password past its date or login limit forces a change at this read even if the flag
        // was false.
        if (UserInfo.USER_REVALIDATE_DATA.CHANGE.equals(UserInfo.USER_REVALIDATE_DATA.getByString(accessEntity.getUserPwRev()))) {
            user.setUserPwCha(isUserPwExpired(accessEntity.getUserPwExpire(),accessEntity.getUserPwExpDate(), accessEntity.getUserPwDay(), accessEntity.getUserPwLoginCount()));
        }
        return user;
    }

    /**
     * Retrieves a User object by its user ID from the database.
     *
     * @param userId the ID of the user to retrieve.
     * @return the User object associated with the given user ID.
     * @throws NotFoundException if the user with the given user ID is not found.
     */
    public static User getUserByUserId(String userId) throws NotFoundException {
        AccessEntity accessEntity = getAccessEntityManager().getAccessByUserId(userId);
        if (null == accessEntity) {
            throw new NotFoundException("User with user id (" + userId + ") was not found!");
        }

        return getUser(accessEntity);
    }

    /**
     * Each entity goes through getUser, which runs several queries per user; this scales with the
     * number of users times their groups.
     */
    private static List<User> createUsers(List<AccessEntity> accessEntites) {
        List<User> users = new ArrayList<>();
        for (AccessEntity ae : accessEntites) {
            users.add(getUser(ae));
        }
        return users;
    }

    /**
     * Retrieves all Users from the database.
     *
     * @return a List of User objects.
     */
    public static List<User> getAllUsers() {
        return createUsers(getAccessEntityManager().getAccessEntities());
    }

    /**
     * Retrieves a BaseUser object by user ID.
     *
     * @param session the current session
     * @param userId  the ID of the user to retrieve
     * @return the BaseUser object
     * @throws NotFoundException if the user with the specified ID is not found
     */
    public static BaseUser getBaseUser(Session session, String userId) throws NotFoundException {
        // A null session is allowed; the display name then falls back to the raw username instead
        // of the session's name format.
        AccessEntity access = getAccessEntityManager().getAccessByUserId(userId);
        if (null == access) {
            throw new NotFoundException("User with user id (" + userId + ") was not found!");
        }
        String[] nameFormat = null;
        if(session != null)
            nameFormat = IMTypePANM.getListNameFormat(session);
        return createBaseUser(access, nameFormat);
    }

    /**
     * Creates a new BaseUser object based on the provided AccessEntity object and name format.
     *
     * @param access     the AccessEntity object containing the information for the new user
     * @param nameFormat an array of strings containing the format for displaying the user's name
     * @return a new BaseUser object
     */
    private static BaseUser createBaseUser(AccessEntity access, String[] nameFormat) {
        // Copies the access row field by field into a BaseUser. The report-edit and
        // location-needed values are converted to their string forms only when present, so a null
        // entity value leaves the BaseUser field unset rather than failing in the converter.
        BaseUser baseUser = new BaseUser();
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
        baseUser.setMostUsedLocationIds(access.getMostUsedLocationIds());
        baseUser.setTimezone(access.getTimezone());
        baseUser.setRights(access.getRights());
        baseUser.setUserNote(access.getUserNote());
        baseUser.setRadiologistId(access.getRadiologistId());
        if(access.getUserReportEdit()!=null) {
            baseUser.setUserReportEdit(IMTypebv.valueToString(access.getUserReportEdit()));
        }
        baseUser.setFlag(access.getFlag());
        baseUser.setAckSystem(access.getAckSystem());
        baseUser.setAckWebViewer(access.getAckWebViewer());
        baseUser.setRadarGroupId(access.getRadarGroupId());
        baseUser.setVersion(access.getVersion());
        baseUser.setUserForwardDev(access.getUserForwardDev());
        baseUser.setCodeForPw(access.getCodeForPw());
        if (access.getLocationNeeded() != null) {
            baseUser.setUserLocNeeded(IMTypeyd.valueToString(access.getLocationNeeded()));
        }
        baseUser.setRestrictServer(access.getRestrictServer());

        // nameFormat is null when no session was given; the raw stored username is then shown as
        // is.
        if (nameFormat != null) {
            baseUser.setDisplayName(IMTypePANM.displayListText(access.getUsername(), nameFormat));
        } else {
            baseUser.setDisplayName(access.getUsername());
        }


        return baseUser;
    }

    /**
     * Retrieves a list of all BaseUser objects in the system.
     *
     * @param session The current session.
     * @return A list of all BaseUser objects in the system.
     */
    public static List<BaseUser> getAllBaseUsers(Session session) {
        // The name format is fetched once for the whole list rather than once per user. A null
        // session, as used by initUserEffectiveRights, keeps the raw usernames.
        List<BaseUser> baseUserList = new ArrayList<>();

        String[] nameFormat = null;
        if(session != null)
            nameFormat = IMTypePANM.getListNameFormat(session);

        for (AccessEntity access : getAccessEntityManager().getAccessEntities()) {
            baseUserList.add(createBaseUser(access,nameFormat));
        }

        return baseUserList;
    }

    /**
     * Retrieves a list of users that belong to the specified group.
     *
     * @param groupId the ID of the group to retrieve users from.
     * @return a List containing User objects that belong to the specified group.
     */
    public static List<User> getUsersInGroup(String groupId) {
        List<AccessEntity> accessList = CompositeEntityToolbox.getGroupMemberAccessEntities(groupId);

        return createUsers(accessList);
    }

    /**
     * Returns a list of BaseUser objects that belong to a specific group.
     *
     * @param session the current user session
     * @param groupId the id of the group to fetch members from
     * @return a list of BaseUser objects belonging to the specified group
     */
    public static List<BaseUser> getBaseUsersInGroup(Session session, String groupId) {
        List<AccessEntity> accessList = CompositeEntityToolbox.getGroupMemberAccessEntities(groupId);
        List<BaseUser> users = new ArrayList<>();

        String[] nameFormat = null;
        if(session != null)
            nameFormat = IMTypePANM.getListNameFormat(session);

        for (AccessEntity ae : accessList) {
            users.add(createBaseUser(ae,nameFormat));
        }
        return users;
    }

    /**
     * Retrieves a list of members belonging to a particular group.
     *
     * @param session The current user session.
     * @param groupId The ID of the group whose members are to be retrieved.
     * @return A list of {@code GroupMemberUser} objects representing the members of the group.
     */
    public static List<GroupMemberUser> getGroupMembers(Session session, String groupId) {
        // Unlike the BaseUser variants, this method expects a non-null session, since it always
        // asks for a name format.
        String[] nameFormat = IMTypePANM.getListNameFormat(session);
        List<AccessEntity> accessList = CompositeEntityToolbox.getGroupMemberAccessEntities(groupId);
        List<GroupMemberUser> memberList = new ArrayList<>();
        for (AccessEntity access : accessList) {
            // The third argument is the member's primary group id from the access row, not the
            // group that was queried.
            GroupMemberUser user = new GroupMemberUser(
                    access.getUserId(),
                    IMTypePANM.displayListText(access.getUsername(),nameFormat),
                    access.getGroupId());
            memberList.add(user);
        }
        return memberList;
    }

    /**
     * Checks whether a user with a given ID exists in the system.
     *
     * @param userId The ID of the user to check for existence.
     * @return True if the user with the given ID exists, false otherwise.
     */
    public static boolean isUserExists(String userId) {
        return getAccessEntityManager().accessExists(userId);
    }

    /**
     * Returns the count of users in the system.
     *
     * @return The number of users in the system.
     */
    public static int getUserCount() {
        return getAccessEntityManager().getCount();
    }

    /**
     * Returns a list of BaseUser objects representing all users, with display names formatted for the given session.
     *
     * @param session The session used for formatting the display names.
     * @return A list of BaseUser objects representing all users.
     */
    public static List<BaseUser> getDeviceUsers(Session session) {
        // Device users are, as written, the same list as all base users.
        return getAllBaseUsers(session);
    }

    /**
     * Retrieves the user information for a given user ID.
     *
     * @param userId the ID of the user being retrieved.
     * @return a UserInfo object containing the user's information.
     */
    public static UserInfo getUserInfo(String userId) {
        // This method expects an existing user. The assert only runs with assertions enabled;
        // otherwise a missing user fails with a NullPointerException at the first field access.
        AccessEntity accessEntity = getAccessEntityManager().getAccessByUserId(userId);
        assert null != accessEntity;
        List<Location> allLocations = LocationToolbox.getLocationsForUser(userId);
        List<Location> mostUsedLocations = new ArrayList<>();
        // Most-used location ids are kept only when the user still holds that location, and only
        // once each, in their stored order. For example, stored ids [3, 7, 3] with held locations
        // {3, 5} give [3].
        for (int locId : accessEntity.getMostUsedLocationIds()) {
            Optional<Location> optLoc = allLocations.stream().filter(l -> l.getId() == locId).findFirst();
            if (optLoc.isPresent()) {
                Location loc = optLoc.get();
                if (!mostUsedLocations.stream().anyMatch(l -> l.getId() == loc.getId())) {
                    mostUsedLocations.add(loc);
                }
            }
        }

        List<UserGroupEntity> userGroupEntities = getUserGroupEntityManager().findByUserId(accessEntity.getUserId());
        Group primaryGroup = null;
        Set<Group> userGroups = new HashSet<>();
        // Groups go into a HashSet, so the order of userGroups is not defined. That is harmless
        // here because getEffectiveRight does not depend on order.
        for (UserGroupEntity ug : userGroupEntities) {
            try {
                Group group = getGroupByGroupId(ug.getGroupId());
                userGroups.add(group);
                // Membership in the stored primary group wins. Otherwise the first group loaded
                // stays primary, because the null check below only fills an empty slot.
                if (ug.getGroupId().equals(accessEntity.getGroupId())) {
                    primaryGroup = group;
                }
                if (primaryGroup == null) {
                    primaryGroup = group;
                }
            } catch (NotFoundException ex) {
                // A missing group is printed and skipped, so UserInfo can hold fewer groups than
                // there are membership rows.
                ex.printStackTrace();
            }
        }

        // May be null only for a null or empty user id. The same forced list feeds both the
        // effective rights and the stored forced rights.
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
        userInfo.setMostUsedLocations(mostUsedLocations);
        userInfo.setLocations(allLocations);
        userInfo.setEffectiveRights(getEffectiveRightFromGroups(userGroups, forcedRights));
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
     * Returns the changes in user group assignments for a given user.
     *
     * @param userInfo the user information object
     * @return the difference between the existing and new user group assignments
     */
    public static DiffResult<String> getUserGroupChanges(UserInfo userInfo) {
        // Compares the stored membership ids with the ids of the groups on userInfo. The diff says
        // which membership rows to delete and which to insert.
        List<UserGroupEntity> existingUserGroupsList = getUserGroupEntityManager().findByUserId(userInfo.getUserId());
        Set<String> existingUserGroups = existingUserGroupsList.stream().map(g -> g.getGroupId()).collect(Collectors.toSet());
        Set<String> newUserGroups = userInfo.getGroups().stream().map(g -> g.getId()).collect(Collectors.toSet());
        return DiffUtils.Diff(existingUserGroups, newUserGroups);
    }

    /**
     * Computes the changes in user rights for the given user, by comparing the old user rights map with the new user rights map.
     *
     * @param userInfo the user for whom the rights are being computed
     * @param oldUserRightsMap the old user rights map to compare with
     * @param newUserRightsMap the new user rights map to compare with
     * @return a MapDiffResult object containing the differences between the old and new user rights maps
     */
    public static MapDiffResult<String, Boolean> getUserRightChanges(UserInfo userInfo, Map<String, Boolean> oldUserRightsMap, Map<String, Boolean> newUserRightsMap) {
        // Both maps are caller-owned output parameters, cleared and refilled here, so the caller
        // can later tell an old allow from an old restrict and get the new access type for each
        // key. Collectors.toMap throws on a duplicate right key, so this relies on at most one row
        // per user and right.
        List<UserRightsEntity> userRightsEntityList = getUserRightsEntityManager().findByUserId(userInfo.getUserId());
        oldUserRightsMap.clear();
        oldUserRightsMap.putAll(userRightsEntityList.stream().collect(Collectors.toMap(UserRightsEntity::getRightKey, e -> e.getAccessType() == IMTypeAR.Value.Allow)));

        newUserRightsMap.clear();
        AccessList forcedRightsAccList = userInfo.getForcedRights();
        for (Right right : forcedRightsAccList.getAllowedRights()) {
            newUserRightsMap.put(right.getId(), Boolean.TRUE);
        }
        // Restrictions are written after allows, so a right present in both lists of the new
        // forced set ends up as a restriction.
        for (Right right : forcedRightsAccList.getRestrictedRights()) {
            newUserRightsMap.put(right.getId(), Boolean.FALSE);
        }
        return DiffUtils.DiffMaps(oldUserRightsMap, newUserRightsMap);
    }

    /**
     * Persists a user information object to the database.
     *
     * @param userInfo            The user information object to be persisted.
     * @param encodedPw           The encoded password for the user.
     * @param hasAdminOrSuppRight A flag indicating whether the user has admin or support rights.
     * @throws NotFoundException   If the user has no primary group or one of the user's groups is not found.
     * @throws UserRightException  If the right usage check fails.
     */
    private static void persistUser(UserInfo userInfo, String encodedPw, boolean hasAdminOrSuppRight) throws NotFoundException, UserRightException {
        // Writes the whole access row and, with admin or support rights, the forced rights and
        // group memberships with their effect on the effective-rights table; locations are always
        // saved. Nothing here runs in a transaction, so a failure part way through, such as a
        // missing group, leaves the earlier writes in place.
        if (userInfo.getPrimaryGroup() == null) {
            throw new NotFoundException("User (" + userInfo.getUserId() + ") doesn't have a primary group!");
        }
        // The usage check runs before any write, so a rejected user leaves the database untouched.
        MaxUsageRightCheckToolbox.check(userInfo);

        AccessEntity oldAe = getAccessEntityManager().getAccessByUserId(userInfo.getUserId());
        // For a new user, a blank entity stands in for the old row so the comparisons and the
        // copied rights string below have values to work with.
        if (null == oldAe) {
            oldAe = new AccessEntity();
            oldAe.setRights("");
        }

        AccessEntity ae = new AccessEntity();

        // Set user info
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
        // The expiry counters are reset only when the expiry type changes. A new DAYS type starts
        // counting from today, for example 30 days on 20240110 gives 20240209; any other type
        // clears the date. With an unchanged type, the userInfo date and count are written back as
        // given.
        if(!ae.getUserPwExpire().equals(oldAe.getUserPwExpire())){
            userInfo.setUserPwLoginCount(0);
            if (USER_PW_EXPIRE_TYPE.DAYS.equals(userInfo.getUserPwExpire())){
                userInfo.setUserPwExpDate(LocalDate.now().plusDays(userInfo.getUserPwDay()).format(USER_LOGIN_EXP_DATE_FORMATTER));
            }else{
                userInfo.setUserPwExpDate("");
            }
        }
        ae.setUserPwLoginCount(userInfo.getUserPwLoginCount());
        // NEVER expiry stores an empty revalidation mode, whatever the caller chose.
        if(USER_PW_EXPIRE_TYPE.NEVER.equals(userInfo.getUserPwExpire())){
            ae.setUserPwRev("");
        }else{
            ae.setUserPwRev(userInfo.getUserPwRev().getName());
        }
        ae.setUserPwCha(userInfo.isUserPwCha());
        ae.setUserPwExpDate(userInfo.getUserPwExpDate());


        ae.setMostUsedLocationIds(userInfo.getMostUsedLocations().stream().map(l -> l.getId()).collect(Collectors.toList()));
        ae.setTimezone(userInfo.getTimezone());
        ae.setGroupId(userInfo.getPrimaryGroup().getId());

        // The legacy rights string is carried over from the existing row, never taken from
        // userInfo; a new user gets an empty string.
        ae.setRights(oldAe.getRights());
        ae.setUserNote(userInfo.getUserNote());
        ae.setRadiologistId(userInfo.getRadiologistId());
        ae.setFlag("U");
        ae.setAckSystem(userInfo.isAckSystem());
        ae.setAckWebViewer(userInfo.isAckWebViewer());
        ae.setRadarGroupId(userInfo.getRadarGroupId());
        // The flag, version and password code are set to fixed values on every save, overwriting
        // whatever the row held.
        ae.setVersion(0);
        ae.setUserForwardDev(userInfo.getUserForwardDev());
        ae.setCodeForPw((""));
        ae.setLocationNeeded(IMTypeyd.stringToValue(new YesNoDefaultConverter().valueToString(userInfo.getUserLocNeeded())));
        ae.setRestrictServer(userInfo.getRestrictServer());

        getAccessEntityManager().persist(ae);

        // if user has AdminOrSupport right, then we should update these too!
        if (hasAdminOrSuppRight) {
            Map<String, Boolean> oldUserRightsMap = new HashMap<>();
            Map<String, Boolean> newUserRightsMap = new HashMap<>();
            MapDiffResult<String, Boolean> rightChanges = getUserRightChanges(userInfo, oldUserRightsMap, newUserRightsMap);

            // handle right removals
            for (String rightKey : rightChanges.getRemoved()) {
                getUserRightsEntityManager().remove(userInfo.getUserId(), rightKey);
                if (oldUserRightsMap.get(rightKey)) {
                    deleteEffectiveRightIfNotAllowed(userInfo.getUserId(), rightKey);
                } else {
                    insertEffectiveRightIfAllowed(userInfo.getUserId(), rightKey);
                }
            }
            // handle right additions
            for (String rightKey : rightChanges.getAdded()) {
                UserRightsEntity ure = new UserRightsEntity();
                ure.setUserId(userInfo.getUserId());
                ure.setRightKey(rightKey);
                // The access type is taken from the new map, which holds a value for every key
                // DiffMaps reports as added.
                Value accessType = newUserRightsMap.get(rightKey) ? IMTypeAR.Value.Allow : IMTypeAR.Value.Restrict;
                ure.setAccessType(accessType);
                getUserRightsEntityManager().persist(ure);
                if (Value.Allow.equals(accessType)) {
                    insertEffectiveRight(userInfo.getUserId(), rightKey);
                } else {
                    deleteEffectiveRight(userInfo.getUserId(), rightKey);
                }
            }

            // handle right changes
            for (Entry<String, Boolean> rightEntry : rightChanges.getChanged()) {
                UserRightsEntity ure = new UserRightsEntity();
                ure.setUserId(userInfo.getUserId());
                ure.setRightKey(rightEntry.getKey());
                Value accessType = rightEntry.getValue() ? IMTypeAR.Value.Allow : IMTypeAR.Value.Restrict;
                ure.setAccessType(accessType);
                getUserRightsEntityManager().persist(ure);
                if (Value.Allow.equals(accessType)) {
                    insertEffectiveRight(userInfo.getUserId(), rightEntry.getKey());
                } else {
                    deleteEffectiveRight(userInfo.getUserId(), rightEntry.getKey());
                }
            }

            // Save user's groups
            DiffResult<String> groupChanges = getUserGroupChanges(userInfo);

            // set the affected rights for groups
            Set<Right> wannabeInsertedGroupRights = new HashSet<>();
            Set<Right> wannabeDeletedGroupRights = new HashSet<>();

            // Memberships are removed before group rights are applied, so that
            // getGroupAccessExceptOne below sees only the groups the user keeps.
            for (String groupId : groupChanges.getRemoved()) {
                getUserGroupEntityManager().remove(userInfo.getUserId(), groupId);
                // Loading the removed group can throw NotFoundException, which aborts the rest of
                // the save after the membership row is already gone.
                Group removedGroup = getGroupByGroupId(groupId);
                wannabeDeletedGroupRights.addAll(Arrays.asList(removedGroup.getAccessList().getAllowedRights()));
                wannabeInsertedGroupRights.addAll(Arrays.asList(removedGroup.getAccessList().getRestrictedRights()));
            }

            for (String groupId : groupChanges.getAdded()) {
                UserGroupEntity uge = new UserGroupEntity();
                uge.setUserId(userInfo.getUserId());
                uge.setGroupId(groupId);
                getUserGroupEntityManager().persist(uge);
                Group addedGroup = getGroupByGroupId(groupId);
                wannabeInsertedGroupRights.addAll(Arrays.asList(addedGroup.getAccessList().getAllowedRights()));
                wannabeDeletedGroupRights.addAll(Arrays.asList(addedGroup.getAccessList().getRestrictedRights()));
            }

            // Handle rights by the changes in the user's groups
            for (Right right : wannabeInsertedGroupRights) {
                // The ...IfAllowed and ...IfNotAllowed helpers look only at group rows. This can
                // override a forced right of the same user, which the forced-right passes above
                // had already settled.
                insertEffectiveRightIfAllowed(userInfo.getUserId(), right.getId());
            }

            for (Right right : wannabeDeletedGroupRights) {
                deleteEffectiveRightIfNotAllowed(userInfo.getUserId(), right.getId());
            }
        }

        //  Save user's locations
        List<Location> userLocationsList = LocationToolbox.getLocationsForUser(userInfo.getUserId());
        // Location ids are compared as strings only to use the same string diff as the groups.
        // They are parsed back below, and an unparsable id is logged and skipped.
        Set<String> userLocationIdsSet = userLocationsList.stream().map(l ->  Integer.toString(l.getId())).collect(Collectors.toSet());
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
            // A newly assigned location is never made the user's default here.
            ule.setBDefaultForUser(IMTypeyd.stringToValue("no"));
            getUserLocationEntityManager().persist(ule);
        }
    }

    /**
     * Adds a new user to the database with the given UserInfo and password.
     *
     * @param userInfo the user information of the new user
     * @param password the password of the new user
     * @throws AlreadyExistsException if a user with the same user ID already exists in the database
     * @throws NotFoundException      if the user has no primary group or one of the user's groups is not found
     * @throws UserRightException     if the right usage check fails
     */
    public static void addUser(UserInfo userInfo, String password) throws AlreadyExistsException, NotFoundException, UserRightException {
        // The plain password is encoded here and is never checked against the password rules,
        // unlike rewritePassword.
        String encodedPw = Helper.encodePwdNoThrow(password);
        addUserWithEncodedPw(userInfo, encodedPw);
    }

    /**
     * Adds a new user with the given user info and encoded password.
     *
     * @param userInfo   the user info of the new user
     * @param encodedPw  the encoded password for the new user
     * @throws AlreadyExistsException if a user with the same user ID already exists in the
     *                                 database
     * @throws NotFoundException      if the user has no primary group or one of the user's
     *                                 groups is not found
     * @throws UserRightException     if the right usage check fails
     */
    public static void addUserWithEncodedPw(UserInfo userInfo, String encodedPw) throws AlreadyExistsException, NotFoundException, UserRightException {
        // The existence check and the insert are separate steps; two adds with the same id at the
        // same time can both pass the check.
        if (isUserExists(userInfo.getUserId())) {
            throw new AlreadyExistsException("User (" + userInfo.getUserId() + ") already exists!");
        }

        // Always saved with admin rights so that a new user's forced rights and groups are
        // written.
        persistUser(userInfo, encodedPw, true);

        try {
            // Settings are copied after the user row exists. A parse failure is only logged, so
            // the user is created even when copying fails.
            ServerConfigReader.copyUserSettings(userInfo.getCopySettingsFromUser(), userInfo.getUserId());
            ProfileReader.copyUserSettings(userInfo.getCopySettingsFromUser(), userInfo.getUserId());
        } catch (OwnXMLParseException e) {
            Helper.ERRORLOG(Helper.throwable2String(e));
        }
    }

    /**
     * Edits an existing user's information.
     *
     * @param userInfo            the user's information to be edited
     * @param hasAdminOrSuppRight a flag indicating whether the user has administration or support rights
     * @throws NotFoundException   if the user to be edited does not exist
     * @throws UserRightException  if the right usage check fails
     */
    public static void editUser(UserInfo userInfo, boolean hasAdminOrSuppRight) throws NotFoundException, UserRightException {
        AccessEntity origAe = getAccessEntityManager().getAccessByUserId(userInfo.getUserId());

        if (null == origAe) {
            throw new NotFoundException("User (" + userInfo.getUserId() + ") doesn't exists!");
        }
        // The user id is taken back from the stored row, and the stored encoded password is kept,
        // so editing never changes the password.
        userInfo.setUserId(origAe.getUserId());
        persistUser(userInfo, origAe.getPassword(), hasAdminOrSuppRight);
    }

    /**
     * Changes the password for a given user ID.
     *
     * @param userId the user ID to change the password for
     * @param oldPassword the current password for the user
     * @param newPassword the new password to set for the user
     * @throws NotFoundException if the user ID does not exist or the new password is rejected
     * @throws NotMatchingPasswords if the provided old password does not match the password stored for the user
     */
    public static void changePassword(String userId, String oldPassword, String newPassword) throws NotFoundException, NotMatchingPasswords {
        AccessEntity ae = getAccessEntityManager().getAccessByUserId(userId);
        if (null == ae) {
            throw new NotFoundException("User (" + userId + ") doesn't exists!");
        }

        // The old password is checked by encoding it and comparing it with the stored encoded
        // string, so the encoding must be repeatable.
        String encOldPassword = Helper.encodePwdNoThrow(oldPassword);
        if (!ae.getPassword().equals(encOldPassword)) {
            throw new NotMatchingPasswords("The provided old password doesn't match the password stored for user (" + userId + ")!");
        }
        // A rejected new password is reported as NotFoundException with the checker's message;
        // callers cannot tell it apart from a missing user by type.
        try {
            PasswordToolbox.checkNewPassword(newPassword);
        } catch (Throwable e) {
            throw new NotFoundException(e.getMessage());
        }

        String encNewPassword = Helper.encodePwdNoThrow(newPassword);
        ae.setPassword(encNewPassword);
        // The expiry counters restart only for users whose revalidation mode is CHANGE, that is,
        // users who change their own password. DAYS gets a new date from today; LOGINS resets the
        // count to 0.
        if (USER_REVALIDATE_DATA.CHANGE.equals(USER_REVALIDATE_DATA.getByString(ae.getUserPwRev()))) {
            switch (USER_PW_EXPIRE_TYPE.getByString(ae.getUserPwExpire())) {
                case DAYS:
                    ae.setUserPwExpDate(LocalDate.now().plusDays(ae.getUserPwDay()).format(USER_LOGIN_EXP_DATE_FORMATTER));
                    break;
                case LOGINS:
                    ae.setUserPwLoginCount(0);
                    break;
                default:
                    break;
            }
        }
        // A self-chosen password always clears the must-change flag, whatever the revalidation
        // mode.
        ae.setUserPwCha(false); //Password changed

        getAccessEntityManager().persist(ae);
    }

    /**
     * Rewrites the password for the specified user with the given password.
     *
     * @param userId   the ID of the user whose password is being rewritten
     * @param password the new password for the user
     * @throws NotFoundException if the user with the specified ID doesn't exist or the password is rejected
     */
    public static void rewritePassword(String userId, String password) throws NotFoundException {
        // The password is checked before the user is looked up, so a weak password is reported
        // even for an unknown user id.
        try {
            PasswordToolbox.checkNewPassword(password);
        } catch (Throwable e) {
            throw new NotFoundException(e.getMessage());
        }
        String encodedPw = Helper.encodePwdNoThrow(password);
        rewriteEncodedPassword(userId, encodedPw);
    }

    /**
     * Replaces the stored password for a given user ID.
     *
     * @param userId      the user ID to change the password for
     * @param encodedPw   the already encoded password to save
     * @throws NotFoundException if the user ID does not exist
     */
    public static void rewriteEncodedPassword(String userId, String encodedPw) throws NotFoundException {
        AccessEntity ae = getAccessEntityManager().getAccessByUserId(userId);
        if (null == ae) {
            throw new NotFoundException("User (" + userId + ") doesn't exists!");
        }

        ae.setPassword(encodedPw);
        // The counters restart only in ADMIN revalidation mode. The must-change flag is left alone
        // here, unlike changePassword.
        if (USER_REVALIDATE_DATA.ADMIN.equals(USER_REVALIDATE_DATA.getByString(ae.getUserPwRev()))) {
            switch (USER_PW_EXPIRE_TYPE.getByString(ae.getUserPwExpire())) {
                case DAYS:
                    ae.setUserPwExpDate(LocalDate.now().plusDays(ae.getUserPwDay()).format(USER_LOGIN_EXP_DATE_FORMATTER));
                    break;
                case LOGINS:
                    ae.setUserPwLoginCount(0);
                    break;
                default:
                    break;
            }
        }
        getAccessEntityManager().persist(ae);
    }

    /**
     * Deletes a user from the system.
     *
     * @param userId the ID of the user to delete
     * @throws NotFoundException if the specified user does not exist
     */
    public static void deleteUser(String userId) throws NotFoundException {
        // check if the user exists
        AccessEntity ae = getAccessEntityManager().getAccessByUserId(userId);
        if (null == ae) {
            throw new NotFoundException("User (" + userId + ") doesn't exists!");
        }
        // delete the dependancy
        getUserRightsEntityManager().remove(userId);
        getUserGroupEntityManager().removeByUserId(userId);
        getUserLocationEntityManager().remove(userId);

        // delete the user
        getAccessEntityManager().remove(ae);

        deleteEffectiveRights(userId);

        getUserWorkstationEntityManager().remove(userId);
    }


    // *********************************************************************************************************************************************
    //  Group functions
    // *********************************************************************************************************************************************

    /**
     * Gets the changes in group rights for a given group.
     *
     * @param group The group to get the changes for.
     * @param oldGroupRights A map containing the old group rights.
     * @param newGroupRights A map containing the new group rights.
     * @return A MapDiffResult object containing the changes in group rights.
     */
    public static MapDiffResult<String, Boolean> getGroupRightChanges(Group group, Map<String, Boolean> oldGroupRights, Map<String, Boolean> newGroupRights) {
        // Same contract as getUserRightChanges: both maps are caller-owned outputs, cleared and
        // refilled. The returned diff is built from the stored map, which has the same content as
        // oldGroupRights.
        List<GroupRightsEntity> existingGroupRightsList = getGroupRightsEntityManager().findByGroupId(group.getId());
        Map<String, Boolean> existingGroupRights = existingGroupRightsList.stream().collect(Collectors.toMap(GroupRightsEntity::getRightKey, e -> e.getAccessType() == IMTypeAR.Value.Allow));

        oldGroupRights.clear();
        oldGroupRights.putAll(existingGroupRights);

        newGroupRights.clear();
        for (Right r : group.getAccessList().getAllowedRights()) {
            newGroupRights.put(r.getId(), Boolean.TRUE);
        }
        // Restrictions are written after allows, so a right in both lists of the group ends up as
        // a restriction.
        for (Right r : group.getAccessList().getRestrictedRights()) {
            newGroupRights.put(r.getId(), Boolean.FALSE);
        }
        return DiffUtils.DiffMaps(existingGroupRights, newGroupRights);
    }

    /**
     * Persists a group in the database.
     *
     * @param group The group to persist.
     * @throws UserRightException If the right usage check fails.
     */
    public static void persistGroup(Group group) throws UserRightException {
        // Check right usage
        MaxUsageRightCheckToolbox.check(group);

        GroupEntity existingGroupEntity = getGroupEntityManager().getGroupEntityById(group.getId());
        // The hard-rights string of an existing group is kept; a new group starts with an empty
        // string.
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
        getGroupEntityManager().persist(groupEntity);

        Map<String, Boolean> oldGroupRightsMap = new HashMap<>();
        Map<String, Boolean> newGroupRightsMap = new HashMap<>();
        MapDiffResult<String, Boolean> rightChanges = getGroupRightChanges(group, oldGroupRightsMap, newGroupRightsMap);

        // handle right removals
        for (String rightKey : rightChanges.getRemoved()) {
            getGroupRightsEntityManager().remove(group.getId(), rightKey);
            // Removing a restriction may give members the right back (insert), and removing an
            // allow may take it away (delete). Either way the members' remaining groups decide.
            boolean insert = !oldGroupRightsMap.get(rightKey);
            updateGroupMemberEffectiveRights(group.getId(), rightKey, insert);
        }

        // handle right additions
        for (String rightKey : rightChanges.getAdded()) {
            GroupRightsEntity gre = new GroupRightsEntity();
            gre.setGroupId(group.getId());
            gre.setRightKey(rightKey);
            gre.setAccessType(newGroupRightsMap.get(rightKey) ? Value.Allow : Value.Restrict);
            getGroupRightsEntityManager().persist(gre);
            boolean insert = newGroupRightsMap.get(rightKey);
            updateGroupMemberEffectiveRights(group.getId(), rightKey, insert);
        }

        for (Entry<String, Boolean> rightEntry : rightChanges.getChanged()) {
            String rightKey = rightEntry.getKey();
            GroupRightsEntity gre = new GroupRightsEntity();
            gre.setGroupId(group.getId());
            gre.setRightKey(rightKey);
            Value accessType = rightEntry.getValue() ? Value.Allow : Value.Restrict;
            gre.setAccessType(accessType);
            getGroupRightsEntityManager().persist(gre);
            boolean insert = IMTypeAR.Value.Allow.equals(accessType);
            updateGroupMemberEffectiveRights(group.getId(), rightKey, insert);
        }

        List<GroupVisibleGroupsEntity> groupVisibleGroupEntities = getGroupVisibleGroupsEntityManager().findByGroupId(group.getId());
        Set<String> existingVisibleGroupIds = groupVisibleGroupEntities.stream().map(g -> g.getVisibleGroupId()).collect(Collectors.toSet());
        // The set is stored exactly as given. The group's own id is not written unless the caller
        // included it, even though getGroup always adds it on read.
        Set<String> newVisibleGroupIds = group.getVisibleGroupIdsForMessaging();

        DiffResult<String> visibleGroupChanges = DiffUtils.Diff(existingVisibleGroupIds, newVisibleGroupIds);

        for (String groupId : visibleGroupChanges.getRemoved()) {
            getGroupVisibleGroupsEntityManager().remove(group.getId(), groupId);
        }

        for (String groupId : visibleGroupChanges.getAdded()) {
            GroupVisibleGroupsEntity gvge = new GroupVisibleGroupsEntity();
            gvge.setGroupId(group.getId());
            gvge.setVisibleGroupId(groupId);
            getGroupVisibleGroupsEntityManager().persist(gvge);
        }
    }

    /**
     * Adds a new group to the system.
     *
     * @param group the group to be added
     * @throws AlreadyExistsException if a group with the same ID already exists
     */
    public static void addGroup(Group group) throws AlreadyExistsException, UserRightException {
        // The check and the persist are separate steps, so two concurrent adds of the same id are
        // not ruled out.
        if (isGroupExists(group.getId())) {
            throw new AlreadyExistsException("Group (" + group.getId() + ") already exists!");
        }

        persistGroup(group);
    }

    /**
     * Edits an existing group in the system.
     *
     * @param group The {@code Group} object representing the group to be edited.
     * @throws NotFoundException If the specified group is not found.
     */
    public static void editGroup(Group group) throws NotFoundException, UserRightException {
        GroupEntity origGe = getGroupEntityManager().getGroupEntityById(group.getId());

        if (null == origGe) {
            throw new NotFoundException("Group (" + group.getId() + ") doesn't exists!");
        }

        persistGroup(group);
    }

    /**
     * Deletes a group and its associated rights, visible groups, and memberships if there are no users in the group.
     *
     * @param groupId The ID of the group to delete.
     * @return {@code true} if the group was deleted successfully, {@code false} otherwise.
     * @throws NotFoundException If the specified group is not found.
     */
    public static boolean deleteGroup(String groupId) throws NotFoundException {
        GroupEntity ge = getGroupEntityManager().getGroupEntityById(groupId);
        if (null == ge) {
            throw new NotFoundException("Group (" + groupId + ") doesn't exists!");
        }

        // A group is deleted only when it has no members; then it returns false and changes
        // nothing. Because of this check, no member's effective rights need recalculating.
        if (getUserGroupEntityManager().findByGroupId(groupId).size() != 0) {
            // there are users in this group
            return false;
        }

        // delete the dependancy

        getGroupRightsEntityManager().remove(groupId);

        getGroupVisibleGroupsEntityManager().remove(groupId);

        // Already guaranteed empty by the check above, but kept so no membership row can outlive
        // the group.
        getUserGroupEntityManager().removeByGroupId(groupId);

        // delete the group
        getGroupEntityManager().remove(ge);
        return true;
    }


    // *********************************************************************************************************************************************
    //  EffectiveRights functions
    // *********************************************************************************************************************************************

    /**
     * Gets the number of users that have a given right.
     *
     * @param rightId the right ID.
     * @return the number of users.
     * @throws SQLException if a database error occurs.
     */
    public static int getNumOfUsageForRight(String rightId) throws SQLException {
        // Counts rows for the right in the effective-rights table, which holds one row per user
        // who has it.
        List<UserEffectiveRightsEntity> entities = getUserEffectiveRightsEntityManager().getEntitiesByField(UserEffectiveRightsEntityEnum.rightId, rightId);
        return entities.size();
    }

    /**
     * Checks if an upgrade of user effective rights is needed and performs it if necessary.
     */
    public static void check78Upgrade() {
        // The upgrade runs only when all three tables are empty, as on first start after the
        // change. The effective-rights table is then cleared and rebuilt from the newly filled
        // tables. Any row in any of the three tables skips the upgrade completely.
        if (getUserRightsEntityManager().isEmpty() && getGroupRightsEntityManager().isEmpty() && getUserGroupEntityManager().isEmpty()) {
            getUserRightsEntityManager().fill78Upgrade();
            System.out.println("    - UserRights upgrade done");
            getGroupRightsEntityManager().fill78Upgrade();
            System.out.println("    - GroupRights upgrade done");
            getUserGroupEntityManager().fill78Upgrade();
            System.out.println("    - UserGroup upgrade done");
            clearUserEffectiveRights();
            initUserEffectiveRights();
            System.out.println("    - UserEffectiveRights initialized");
        } else {
            System.out.println("    - upgrade not needed ");
        }
    }

    /**
     * DAYS: expired from the stored date itself onward, for example a date of 20240301 counts as
     * expired on 2024-03-01. LOGINS: expired once the login count is greater than the limit held
     * in userPWDay, so a limit of 5 is still fine at 5 logins and expired at 6. Other types never
     * expire. A date that does not parse, including an empty one, counts as expired.
     */
    public static boolean isUserPwExpired(String expireType, String expDate, int userPWDay, int userLoginCount){
        try {
            switch (USER_PW_EXPIRE_TYPE.getByString(expireType)) {
                case DAYS:
                    if (LocalDate.now().isBefore(LocalDate.parse(expDate, USER_LOGIN_EXP_DATE_FORMATTER))) {
                        return false;
                    }
                    return true;
                case LOGINS:
                    if (userPWDay < userLoginCount) {
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        }catch (DateTimeParseException e){
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Writes and then deletes sample rows in the effective-rights table while printing counts, so
     * it changes live data as it runs.
     */
    public static void doExample() {
        try {
            List<UserEffectiveRightsEntity> uerEntities = getUserEffectiveRightsEntityManager().getEntities();
            UserEffectiveRightsEntity uerEntity;
            System.out.println("adding a row (valaki, valami)");
            uerEntity = new UserEffectiveRightsEntity("valaki", "valami");
            getUserEffectiveRightsEntityManager().persist(uerEntity);

            System.out.println("adding a row (valaki2, valami)");
            // The same entity object is reused with a new user id, so the second persist stores a
            // second row under the key "valaki2&&valami".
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
                Set<String> userids = getUserIdsHavingRights(new CustomRight("valami", Right.RightType.PLUGIN),
                        new CustomRight("valami2", Right.RightType.PLUGIN));
                System.out.println("number of userids with rights (valami, valami2): " + userids.size());

                userids = getUserIdsHavingRights(PacsRight.Admin);
                System.out.println("number of admin userids: " + userids.size());
            } catch (SQLException ex) {
                System.out.println("ERROR:" + ex.getMessage());
            }
            uerEntities = getUserEffectiveRightsEntityManager().getEntitiesByField(UserEffectiveRightsEntityEnum.rightId);
            System.out.println("number of null (no filter value): " + uerEntities.size());

            uerEntities = getUserEffectiveRightsEntityManager().getEntitiesByField(UserEffectiveRightsEntityEnum.rightId, (Object) null);
            System.out.println("number of null (null filter value): " + uerEntities.size());

            System.out.println("count number of valami, valami2: " + getUserEffectiveRightsEntityManager().getEntitiesCountByField(UserEffectiveRightsEntityEnum.rightId, "valami", "valami2"));
            System.out.println("count number of null (no filter value): " + getUserEffectiveRightsEntityManager().getEntitiesCountByField(UserEffectiveRightsEntityEnum.rightId));
            System.out.println("count number of null (null filter value): " + getUserEffectiveRightsEntityManager().getEntitiesCountByField(UserEffectiveRightsEntityEnum.rightId, (Object) null));

            // Entity ids have the form userId&&rightId, matching the key used by
            // insertEffectiveRight and deleteEffectiveRight.
            uerEntity = getUserEffectiveRightsEntityManager().getEntityById("valaki&&valami");
            if (uerEntity != null) {
                System.out.println("(valaki, valami) exists ");
            } else {
                System.out.println("(valaki, valami) not exists ");
            }

            uerEntity = getUserEffectiveRightsEntityManager().getEntityById("valaki&&valami2");
            if (uerEntity != null) {
                System.out.println("(valaki, valami2) exists ");
            } else {
                System.out.println("(valaki, valami2) not exists ");
            }

            System.out.println("deleting (valaki, valami)");
            getUserEffectiveRightsEntityManager().deleteById("valaki&&valami");
            System.out.println("deleting (valaki2, valami)");
            getUserEffectiveRightsEntityManager().deleteById("valaki2&&valami");

            uerEntities = getUserEffectiveRightsEntityManager().getEntities();
            System.out.println("number of rows: " + uerEntities.size());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the combined group access of a given right for a given user, over the user's groups except an optional one.
     *
     * @param userId The ID of the user to check the access for.
     * @param rightId The ID of the right to check the access for.
     * @param exGroupId The ID of the group to exclude from the search.
     * @return The access level of the right for the user across the remaining groups.
     */
    private static Access getGroupAccessExceptOne(String userId, String rightId, String exGroupId) {
        // Combines the user's group rows for one right: any restriction gives RESTRICT, otherwise
        // any allow gives ALLOW, and no rows give DONTCARE. Forced rights are not looked at.
        // exGroupId leaves one membership out of the result, and null means all groups count.
        Access access = Access.DONTCARE;
        try {
            Connection con = IMEnv.getDB();
            String except = "";
            // The optional exclusion adds one more placeholder in front of the right key, so the
            // parameter positions below change with it.
            if(exGroupId!=null){
                except = "and ug." + getUserGroupEntityManager().getFieldGroupId() + " != ? ";
            }
            // Table and column names are joined into the query text; only the user, group and
            // right values are bound parameters.
            String q = "SELECT DISTINCT gr." + getGroupRightsEntityManager().getFieldAccessType() + " FROM " + getGroupRightsEntityManager().getTable() + " gr" +
                    " JOIN " +  getUserGroupEntityManager().getTable() + " ug ON ug." +  getUserGroupEntityManager().getFieldGroupId() + "=gr." + getGroupRightsEntityManager().getFieldGroupId() +
                    " and ug." + getUserGroupEntityManager().getFieldUserId() + "=? "+except+"WHERE gr." + getGroupRightsEntityManager().getFieldRightKey() + " = ?";
            try (PreparedStatement select = con.prepareStatement(q)) {
                select.setString(1, userId);
                if(exGroupId!=null) {
                    select.setString(2, exGroupId);
                    select.setString(3, rightId);
                }else{
                    select.setString(2, rightId);
                }
                ResultSet rs = select.executeQuery();
                while (rs.next()) {
                    IMTypeAR.Value dbAccess = IMTypeAR.stringToValue(rs.getString(getGroupRightsEntityManager().getFieldAccessType()));
                    if (IMTypeAR.Value.Restrict.equals(dbAccess)) {
                        access = Access.RESTRICT;
                        break;
                    } else {
                        if (!Access.RESTRICT.equals(access)) {
                            access = Access.ALLOW;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return access;
    }

    /**
     * Inserts an effective right for a user unless it is already stored.
     *
     * @param userId the ID of the user.
     * @param rightId the ID of the right.
     */
    private static void insertEffectiveRight(String userId, String rightId) {
        UserEffectiveRightsEntity entity = new UserEffectiveRightsEntity(userId, rightId);
        // Checking first avoids a duplicate-key insert, since the entity id joins user id and
        // right id.
        if (!getUserEffectiveRightsEntityManager().exists(entity.getId())){
            getUserEffectiveRightsEntityManager().insertEntity(entity);
        }
    }

    /**
     * Inserts an effective right for a user if the user has access to the specified right.
     *
     * @param userId the ID of the user
     * @param rightId the ID of the right
     */
    private static void insertEffectiveRightIfAllowed(String userId, String rightId) {
        // Only an explicit group allow inserts the right; RESTRICT and DONTCARE leave the table as
        // it is.
        Access access = getGroupAccessExceptOne(userId,rightId,null);
        if(Access.ALLOW.equals(access)){
            insertEffectiveRight(userId, rightId);
        }
    }

    /**
     * Inserts the effective rights for a user.
     *
     * @param userId the user's ID
     * @param effectiveRights the effective rights
     */
    private static void insertEffectiveRights(String userId, EffectiveRight effectiveRights) {
        // Inserts without an existence check, so this expects the user's rows to have been cleared
        // first, as initUserEffectiveRights does after clearing.
        for (Right allowedRight : effectiveRights.getAllowedRights()) {
            getUserEffectiveRightsEntityManager().insertEntity(new UserEffectiveRightsEntity(userId, allowedRight.getId()));
        }
    }

    private static void deleteEffectiveRight(String userId, String rightId) {
        UserEffectiveRightsEntity entity = new UserEffectiveRightsEntity(userId, rightId);
        // Deletes by the combined id; deleting a row that does not exist is assumed to do nothing.
        getUserEffectiveRightsEntityManager().deleteById(entity.getId());
    }

    private static void deleteEffectiveRightIfNotAllowed(String userId, String rightId) {
        // delete unless the user's groups still allow the right
        Access access = getGroupAccessExceptOne(userId,rightId,null);
        // DONTCARE deletes too, so a right held only through a removed group or an error in the
        // lookup is taken away.
        if(!Access.ALLOW.equals(access)){
            deleteEffectiveRight(userId, rightId);
        }
    }

    private static void deleteEffectiveRights(String userId) {
        getUserEffectiveRightsEntityManager().deleteUser(userId);
    }

    /**
     * Clears all user effective rights from the database.
     */
    public static void clearUserEffectiveRights() {
        getUserEffectiveRightsEntityManager().clear();
    }

    /**
     * Checks if the user effective rights table is empty and performs the initial calculation if needed.
     *
     * @throws SQLException if an error occurs while accessing the database
     */
    public static void checkInitUserEffectiveRights() throws SQLException {
        List<UserEffectiveRightsEntity> uerEntities = getUserEffectiveRightsEntityManager().getEntities();
        // Any row at all skips the rebuild; a partly filled table is not recalculated.
        if (uerEntities.size() == 0) {
            System.out.print("  - Empty table, doing initial calculation... ");
            initUserEffectiveRights();
            System.out.println("finished");
        }
    }

    /**
     * Initializes the user effective rights for all users in the system.
     */
    private static void initUserEffectiveRights() {
        // A null session keeps raw usernames. Each user is read in full again with getUserInfo,
        // which costs several queries per user.
        List<BaseUser> allUsers = getAllBaseUsers(null);
        for (BaseUser user : allUsers) {
            UserInfo userInfo = getUserInfo(user.getUserId());
            EffectiveRight effectiveRights = getEffectiveRightFromGroups(userInfo.getGroups(), userInfo.getForcedRights());
            insertEffectiveRights(user.getUserId(), effectiveRights);
        }
    }

    /**
     * Updates the effective rights for all group members when a right is changed.
     *
     * @param groupId the ID of the group to update
     * @param rightId the ID of the right to update
     * @param insert  true to insert the right for members whose groups allow it, false to delete it for members whose groups don't
     *
     * The update of the effective_right table should occur when:
     *  - Adding a right to a user: (This will affect only if the user had DONTCARE rights for this key prior to the insert)
     *  - Restricting a right for a user: (This will affect only if the user had ALLOW rights for this key prior to the insert)
     *  - Removing a right for a user: (This will affect if the user had ALLOW or RESTRICT rights for this key prior to the insert)
     *  - Adding a right to a group: (This will affect for all who are in this group, and only if they had DONTCARE rights for this key prior to the insert)
     *  - Restricting a right for a group: (This will affect for all who are in this group, and only if they had ALLOW rights for this key prior to the insert)
     *  - Removing a right from a group: (This will affect for all who are in this group, and if they had ALLOW or RESTRICT rights for this key prior to the insert)
     *  - Adding a user to a group: (This will affect only this user, if he didn't have specific rights for this key, but the group has either ALLOW or RESTRICT)
     *  - Removing a user from a group: (This will affect only this user, if he didn't have specific rights for this key, and after removal he doesn't get more specific rights for different groups)
     */
    public static void updateGroupMemberEffectiveRights(String groupId, String rightId, boolean insert) {
        // Picks the members of the group who have no forced row for this right, since a forced
        // right overrides the groups and must not be changed by a group edit. The column names are
        // written into the SQL directly, unlike the field getters used elsewhere.
        String whereCondition = "INNER JOIN " + getUserGroupEntityManager().getTable() + " ug ON a.userid=ug.userid " +
                "WHERE ug.id=? AND NOT EXISTS (select * from UserRights ur WHERE a.userid=ur.userid AND ur.rightkey=?)";
        List<AccessEntity> userEntityList = getAccessEntityManager().findAccessByCustomQuery(whereCondition, groupId, rightId);
        // Each member is re-checked against all of their groups, so another group's restriction or
        // allow still wins over this group's change.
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
     * Returns a set of user IDs that have any of the specified rights.
     *
     * @param rights The rights to check against each user's effective rights.
     * @return A set of user IDs that have any of the specified rights.
     * @throws SQLException If a database error occurs.
     */
    public static Set<String> getUserIdsHavingRights(Right... rights) throws SQLException {
        String rightIds[] = new String[rights.length];
        for(int i=0; i<rights.length; ++i) {
            rightIds[i] = rights[i].getId();
        }
        // An empty rights argument passes no filter values; what that returns is up to
        // getEntitiesByField.
        List<UserEffectiveRightsEntity> entities = getUserEffectiveRightsEntityManager().getEntitiesByField(UserEffectiveRightsEntityEnum.rightId, (Object[]) rightIds);

        Set<String> userIds = new HashSet<>();
        for (UserEffectiveRightsEntity entity : entities) {
            userIds.add(entity.getUserId());
        }
        return userIds;
    }

    /**
     * Retrieves a set of user IDs for the given group ID.
     * @param groupId the ID of the group
     * @return a set of user IDs belonging to the group
     */
    public static Set<String> getUserIdsInGroup(String groupId) {
        Set<String> userIds = new HashSet<>();
        for (UserGroupEntity ugEntity : getUserGroupEntityManager().findByGroupId(groupId)) {
            userIds.add(ugEntity.getUserId());
        }
        return userIds;
    }

    public static boolean hasUserWithMultipleSessionRight() throws SQLException {
        // True as soon as any user effectively holds the multiple-session right.
        int count =  getUserEffectiveRightsEntityManager().getEntitiesCountByField(UserEffectiveRightsEntityEnum.rightId, PacsRight.AllowMultipleSessions.getId());
        return count != 0 ;
    }

    public static Set<String> getAllUserIds(){
        Set<String> userIds = new HashSet<>();
        for (AccessEntity aEntity : getAccessEntityManager().getAccessEntities()) {
            userIds.add(aEntity.getUserId());
        }
        return userIds;
    }

    // *********************************************************************************************************************************************
    //  UserPreferences functions
    // *********************************************************************************************************************************************

    /**
     * Creates a new UserEditPreferences object based on the given session and user ID.
     * This method calls createUserEditPreferences with loadAllSettings parameter set to false.
     * @param session The session to retrieve user preferences from.
     * @param userId The ID of the user to retrieve preferences for.
     * @return A new UserEditPreferences object containing the user's preferences.
     * @throws OwnXMLParseException If there is an error parsing the XML preferences file.
     */
    public static UserEditPreferences createUserEditPreferences(Session session, String userId) throws OwnXMLParseException {
        return createUserEditPreferences(session, userId, false);
    }

    /**
     * Creates a new UserEditPreferences object based on the given session, userId, and loadAllSettings parameters.
     * This method loads user preferences from an XML file and sets the corresponding fields in the UserEditPreferences object.
     * @param session The session to retrieve user preferences from.
     * @param userId The ID of the user to retrieve preferences for.
     * @param loadAllSettings A flag indicating whether to load all user preferences, or just a subset of important ones.
     * @return A new UserEditPreferences object containing the user's preferences.
     * @throws OwnXMLParseException If there is an error parsing the XML preferences file.
     */
    public static UserEditPreferences createUserEditPreferences(Session session, String userId, boolean loadAllSettings) throws OwnXMLParseException {
        UserEditPreferences userEditPrefs = new UserEditPreferences();
        // important fields:
        Preferences pref = ConfigIOPreferences.INSTANCE.loadUserTag(userId);
        // With no stored preference tag the returned object is left empty, and its load-all flag
        // is not set either.
        if(pref!=null) {
            userEditPrefs.setLanguage(pref.getLanguage());

            UserSchemeData userSchemeData = new UserSchemeData();
            userSchemeData.setTheme(pref.getTheme());
            userSchemeData.setIconScheme(pref.getIconScheme());
            userSchemeData.setBaseColor(pref.getBaseColor());
            userSchemeData.setActiveColor(pref.getActiveColor());
            userEditPrefs.setSchemeData(userSchemeData);

            userEditPrefs.setDefaultPage(pref.getDefaultPage());
            userEditPrefs.setThumbnail(pref.getQvThumbnailSize());
            userEditPrefs.setAnimation(pref.getAnimations());
            userEditPrefs.setWorklistAutoRefresh(pref.getWorklistAutorefresh());
            userEditPrefs.setWorklistRefreshPeriod(pref.getWorklistPolltime());
            userEditPrefs.setLogoutConfirm(pref.getLogoutConfirm());

            userEditPrefs.setAutoOpen(pref.getAutoOpen());
            userEditPrefs.setViewerVersion(pref.getViewerVersion());

            userEditPrefs.setLoadAllSettings(loadAllSettings);
            // Complete Preferences settings:
            if (loadAllSettings) {
                userEditPrefs.setDashboardPolltime(pref.getDashboardPolltime());
                userEditPrefs.setMultilineIcons(pref.getMultilineIcons());
                userEditPrefs.setDashletAutoTop(pref.getDashletAutoTop());

                userEditPrefs.setBurnMediaType(pref.getBurnMediaType());
                userEditPrefs.setBurnCompression(pref.getBurnCompression());
                userEditPrefs.setBurnAddViewer(pref.getBurnAddViewer());
                userEditPrefs.setBurnOmitSr(pref.getBurnOmitSr());
                userEditPrefs.setBurnProfileUser(pref.getBurnProfileUser());

                userEditPrefs.setWvDoubleclickSpeed(pref.getWebviewerDoubleclickSpeed());
                userEditPrefs.setWvDynamicHelp(pref.getWebviewerDynamicHelp());
                userEditPrefs.setWvReportAreaSize(pref.getWebviewerReportareaSize());
                userEditPrefs.setWvShowScanned(pref.getWebviewerShowScanned());
                userEditPrefs.setWvShowAnnotations(pref.getWebviewerShowAnnotations());
                userEditPrefs.setWvLongClickSpeed(pref.getWebviewerLongclickSpeed());
                userEditPrefs.setWvPopupAnimationSpeed(pref.getWebviewerPopupAnimationSpeed());
                userEditPrefs.setWvDefaultLinking(pref.getWebviewerDefaultLinking());
                userEditPrefs.setWvDefaultRuler(pref.getWebviewerDefaultRuler());
                userEditPrefs.setWvBgColor(pref.getWebviewerBackgroundColor());
                userEditPrefs.setWvMenuColor(pref.getWebviewerMenuColor());
                userEditPrefs.setWvTextColor(pref.getWebviewerTextColor());
                userEditPrefs.setWvImageOvelaysColor(pref.getWebviewerImageOverlaysColor());
                userEditPrefs.setWvAnnDefColor(pref.getWebviewerAnnotationDefaultColor());
                userEditPrefs.setWvAnnDefSelectedColor(pref.getWebviewerAnnotationDefaultSelectedColor());
                userEditPrefs.setWvLayoutGridMovement(pref.getWebviewerLayoutGridMovement());
                userEditPrefs.setWvLayoutGridBg(pref.getWebviewerLayoutGridBackground());
                userEditPrefs.setWvEnableWindowOpen(pref.getWebviewerEnableWindowOpen());

                userEditPrefs.setDoClearMarkers(pref.getDoClearMarkers());
                userEditPrefs.setFieldMarkerBegin(pref.getFieldMarkerBegin());
                userEditPrefs.setFieldMarkerEnd(pref.getFieldMarkerEnd());

                userEditPrefs.setLoginIgnoredUserContacts(pref.getLoginIgnoredUserContacts());
                userEditPrefs.setLoginLastConfirmDest(pref.getLoginLastUsedContact());
            }
        }
        return userEditPrefs;
    }

    /**
     * Sets the preference of the given key to the given value in the given UserPreferences object.
     * If the value is null, the preference is not changed.
     *
     * @param prefs The UserPreferences object to change the preference in.
     * @param key The key of the preference.
     * @param value The new value of the preference.
     */
    private static void setOptionalPref(UserPreferences prefs, String key, String value) {
        if(value!=null) {
            prefs.setPreference(key, value);
        }
    }

    /**
     * Saves the user preferences from the given UserEditPreferences object for the given user.
     *
     * @param userId The ID of the user to save the preferences for.
     * @param userEditPrefs The UserEditPreferences object containing the preferences.
     */
    public static void saveUserEditPreferences(String userId, UserEditPreferences userEditPrefs) {
        UserPreferences prefs = new UserPreferences(userId);
        prefs.load();
        // important fields:
        prefs.setPreference("LANGUAGE".toString().toLowerCase(), userEditPrefs.getLanguage());

        prefs.setPreference("ACTIVE_COLOR".toString().toLowerCase(), userEditPrefs.getSchemeData().getActiveColor());
        prefs.setPreference("BASE_COLOR".toString().toLowerCase(), userEditPrefs.getSchemeData().getBaseColor());
        prefs.setPreference("ICON_SCHEME".toString().toLowerCase(), userEditPrefs.getSchemeData().getIconScheme());
        prefs.setPreference("THEME".toString().toLowerCase(), userEditPrefs.getSchemeData().getTheme());

        prefs.setPreference("DEFAULT_PAGE".toString().toLowerCase(), userEditPrefs.getDefaultPage());
        prefs.setPreference("QV_THUMBNAIL_SIZE".toString().toLowerCase(), userEditPrefs.getThumbnail());
        prefs.setPreference("ANIMATIONS".toString().toLowerCase(), userEditPrefs.getAnimation());
        prefs.setPreference("WORKLIST_AUTOREFRESH".toString().toLowerCase(), userEditPrefs.getWorklistAutoRefresh());
        prefs.setPreference("WORKLIST_POLLTIME".toString().toLowerCase(), userEditPrefs.getWorklistRefreshPeriod());
        prefs.setPreference("LOGOUT_CONFIRM".toString().toLowerCase(), userEditPrefs.getLogoutConfirm());

        prefs.setPreference("AUTO_OPEN".toString().toLowerCase(), userEditPrefs.getAutoOpen());
        prefs.setPreference("VIEWER_VERSION".toString().toLowerCase(), userEditPrefs.getViewerVersion());

        // Complete UserEditPreferences settings:
        setOptionalPref(prefs,"DASHBOARD_POLLTIME".toString().toLowerCase(), userEditPrefs.getDashboardPolltime());
        setOptionalPref(prefs,"MULTILINE_ICONS".toString().toLowerCase(), userEditPrefs.getMultilineIcons());
        setOptionalPref(prefs,"DASHLET_AUTO_TOP".toString().toLowerCase(), userEditPrefs.getDashletAutoTop());

        setOptionalPref(prefs,"BURN_MEDIA_TYPE".toString().toLowerCase(), userEditPrefs.getBurnMediaType());
        setOptionalPref(prefs,"BURN_COMPRESSION".toString().toLowerCase(), userEditPrefs.getBurnCompression());
        setOptionalPref(prefs,"BURN_ADD_VIEWER".toString().toLowerCase(), userEditPrefs.getBurnAddViewer());
        setOptionalPref(prefs,"BURN_OMIT_SR".toString().toLowerCase(), userEditPrefs.getBurnOmitSr());
        setOptionalPref(prefs,"BURN_PROFILE_USER".toString().toLowerCase(), userEditPrefs.getBurnProfileUser());

        setOptionalPref(prefs,"WEBVIEWER_DOUBLECLICK_SPEED".toString().toLowerCase(), userEditPrefs.getWvDoubleclickSpeed());
        setOptionalPref(prefs,"WEBVIEWER_DYNAMIC_HELP".toString().toLowerCase(), userEditPrefs.getWvDynamicHelp());
        setOptionalPref(prefs,"WEBVIEWER_REPORTAREA_SIZE".toString().toLowerCase(), userEditPrefs.getWvReportAreaSize());
        setOptionalPref(prefs,"WEBVIEWER_SHOW_SCANNED".toString().toLowerCase(), userEditPrefs.getWvShowScanned());
        setOptionalPref(prefs,"WEBVIEWER_SHOW_ANNOTATIONS".toString().toLowerCase(), userEditPrefs.getWvShowAnnotations());
        setOptionalPref(prefs,"WEBVIEWER_LONGCLICK_SPEED".toString().toLowerCase(), userEditPrefs.getWvLongClickSpeed());
        setOptionalPref(prefs,"WEBVIEWER_POPUP_ANIMATION_SPEED".toString().toLowerCase(), userEditPrefs.getWvPopupAnimationSpeed());
        setOptionalPref(prefs,"WEBVIEWER_DEFAULT_LINKING".toString().toLowerCase(), userEditPrefs.getWvDefaultLinking());
        setOptionalPref(prefs,"WEBVIEWER_DEFAULT_RULER".toString().toLowerCase(), userEditPrefs.getWvDefaultRuler());
        setOptionalPref(prefs,"WEBVIEWER_BACKGROUND_COLOR".toString().toLowerCase(), userEditPrefs.getWvBgColor());
        setOptionalPref(prefs,"WEBVIEWER_MENU_COLOR".toString().toLowerCase(), userEditPrefs.getWvMenuColor());
        setOptionalPref(prefs,"WEBVIEWER_TEXT_COLOR".toString().toLowerCase(), userEditPrefs.getWvTextColor());
        setOptionalPref(prefs,"WEBVIEWER_IMAGE_OVERLAYS_COLOR".toString().toLowerCase(), userEditPrefs.getWvImageOvelaysColor());
        setOptionalPref(prefs,"WEBVIEWER_ANNOTATION_DEFAULT_COLOR".toString().toLowerCase(), userEditPrefs.getWvAnnDefColor());
        setOptionalPref(prefs,"WEBVIEWER_ANNOTATION_DEFAULT_SELECTED_COLOR".toString().toLowerCase(), userEditPrefs.getWvAnnDefSelectedColor());
        setOptionalPref(prefs,"WEBVIEWER_LAYOUT_GRID_MOVEMENT".toString().toLowerCase(), userEditPrefs.getWvLayoutGridMovement());
        setOptionalPref(prefs,"WEBVIEWER_LAYOUT_GRID_BACKGROUND".toString().toLowerCase(), userEditPrefs.getWvLayoutGridBg());
        setOptionalPref(prefs,"WEBVIEWER_ENABLE_WINDOW_OPEN".toString().toLowerCase(), userEditPrefs.getWvEnableWindowOpen());

        // These keys are written in camel case and lower-cased to stored keys such as
        // "doclearmarkers".
        setOptionalPref(prefs, "doClearMarkers".toString().toLowerCase(), userEditPrefs.getDoClearMarkers());
        setOptionalPref(prefs, "fieldMarkerBegin".toString().toLowerCase(), userEditPrefs.getFieldMarkerBegin());
        setOptionalPref(prefs, "fieldMarkerEnd".toString().toLowerCase(), userEditPrefs.getFieldMarkerEnd());

        setOptionalPref(prefs, "LOGIN_IGNORED_USER_CONTACTS".toString().toLowerCase(), userEditPrefs.getLoginIgnoredUserContacts());
        setOptionalPref(prefs, "LOGIN_LAST_USED_CONFIRM_DEST".toString().toLowerCase(), userEditPrefs.getLoginLastConfirmDest());

        prefs.save();
    }

    /**
     * Retrieves the GroupEditPreferences for the specified group ID.
     *
     * @param groupId the ID of the group.
     * @param doNotResolve passed on to the settings when looking up the default page and viewer version.
     * @return the GroupEditPreferences object for the specified group ID.
     */
    public static GroupEditPreferences getGroupEditPreferences(String groupId, boolean doNotResolve) {
        UserPreferences prefs = new UserPreferences(groupId);
        prefs.load();

        GroupEditPreferences groupEditPrefs = new GroupEditPreferences();
        String defaultPage = prefs.getPreference("DEFAULT_PAGE".toString().toLowerCase());
        SettingsFacade settings = (SettingsFacade) Connector.getInstance().get(SettingsFacade.Caller);

        // The stored default page goes through the settings facade, which may replace it unless
        // doNotResolve is set. The viewer version is looked up by the given id alone.
        defaultPage = settings.getGroupDefaultPage(defaultPage, doNotResolve);
        String viewerVersion = settings.getGroupViewerVersion(groupId,doNotResolve);

        groupEditPrefs.setDefaultPage(defaultPage);
        groupEditPrefs.setViewerVersion(viewerVersion);

        return groupEditPrefs;
    }


    /**
     * Saves the given GroupEditPreferences under the specified ID.
     *
     * @param userId          the ID under which the preferences are stored.
     * @param groupEditPrefs the GroupEditPreferences object to save.
     */
    public static void saveGroupEditPreferences(String userId, GroupEditPreferences groupEditPrefs) {
        UserPreferences prefs = new UserPreferences(userId);
        prefs.load();

        prefs.setPreference("DEFAULT_PAGE".toString().toLowerCase(), groupEditPrefs.getDefaultPage());
        prefs.setPreference("VIEWER_VERSION".toString().toLowerCase(), groupEditPrefs.getViewerVersion());

        // Saved with the true flag, unlike saveUserEditPreferences, which calls save() without it.
        prefs.save(true);
    }

    public static String getUserEncodedPw(String userId){
        AccessEntity ae = getAccessEntityManager().getAccessByUserId(userId);
        if (ae != null){
            return ae.getPassword();
        }
        return null;
    }

    public static void removeUserWorkstation(String userId){
        UserWorkstationEntityManagerIf uw = getUserWorkstationEntityManager();
        // A null user id clears the workstations of every user, not just one.
        if(userId == null)
            uw.clear();
        else
            uw.remove(userId);
    }
}
