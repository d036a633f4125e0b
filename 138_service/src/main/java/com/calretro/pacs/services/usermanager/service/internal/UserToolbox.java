/*
 * Turns stored user-manager rows (access, group, group rights, user rights, group visibility,
 * user-group and user-location rows) into User, Group and UserInfo descriptors, and writes edited
 * descriptors back. Reading goes through getGroup, which builds each group's AccessList via
 * RightRegistrar, and getUser/getUserInfo, which gather a user's groups, forced per-user rights
 * and locations. Writing goes through persistUser and persistGroup: each runs MaxUsageRightCheck
 * first, writes a fresh main row, then applies DiffUtils results so that only added, removed or
 * changed link rows are touched. Password expiry is tracked either by a date stored in
 * USER_LOGIN_EXP_DATE_FORMATTER form or by a login count, and isUserPwExpired evaluates it.
 */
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
import java.time.format.DateTimeParseException;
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

public class UserToolbox {
    /**
     * Pattern for every stored password expiry date: persistUser, changePassword and
     * rewriteEncodedPassword write with it and isUserPwExpired parses with it. If it changes,
     * dates already stored no longer parse, and isUserPwExpired then reports those users as
     * expired.
     */
    public static final DateTimeFormatter USER_LOGIN_EXP_DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy.MM.dd");

    /**
     * Data-access objects for the user-manager rows; the getters and setters of this class never
     * replace them, so every read and write in one instance goes through the same managers.
     */
    private final AccessEntityManager accessEntityManager;
    private final GroupEntityManager groupEntityManager;
    private final GroupRightsEntityManager groupRightsEntityManager;
    private final UserGroupEntityManager userGroupEntityManager;
    private final UserRightsEntityManager userRightsEntityManager;
    private final GroupVisibleGroupsEntityManager groupVisibleGroupsEntityManager;
    private final UserLocationEntityManager userLocationEntityManager;
    /**
     * Not final, but only the constructors assign it; getLocationToolbox hands the same instance
     * out to callers.
     */
    private LocationToolbox locationToolbox;
    private RightRegistrar rightRegistrar;
    /**
     * Always built inside a constructor from the rights registrar and the rights and user-group
     * managers, so its usage counts read the same stored rows this class writes.
     */
    private MaxUsageRightCheck maxUsageRightCheck;

    /**
     * Self-wiring constructor: LocationToolbox and MaxUsageRightCheck receive the very manager
     * instances held in the fields rather than copies of their own.
     */
    public UserToolbox() {
        this.accessEntityManager = new AccessEntityManager();
        this.groupEntityManager = new GroupEntityManager();
        this.groupRightsEntityManager = new GroupRightsEntityManager();
        this.userGroupEntityManager = new UserGroupEntityManager();
        this.userRightsEntityManager = new UserRightsEntityManager();
        this.groupVisibleGroupsEntityManager = new GroupVisibleGroupsEntityManager();
        this.userLocationEntityManager = new UserLocationEntityManager();
        this.locationToolbox = new LocationToolbox(new LocationEntityManager(), accessEntityManager, groupEntityManager, userLocationEntityManager);
        this.rightRegistrar = new RightRegistrar();
        this.maxUsageRightCheck = new MaxUsageRightCheck(rightRegistrar, groupRightsEntityManager, userRightsEntityManager, userGroupEntityManager);
    }

    public LocationToolbox getLocationToolbox() {
        return locationToolbox;
    }

    /**
     * Injecting constructor; note that MaxUsageRightCheck cannot be passed in and is built here
     * from the given registrar and managers.
     */
    public UserToolbox(AccessEntityManager accessEntityManager,
                       GroupEntityManager groupEntityManager,
                       GroupRightsEntityManager groupRightsEntityManager,
                       UserGroupEntityManager userGroupEntityManager,
                       UserRightsEntityManager userRightsEntityManager,
                       GroupVisibleGroupsEntityManager groupVisibleGroupsEntityManager,
                       UserLocationEntityManager userLocationEntityManager,
                       LocationToolbox locationToolbox, RightRegistrar rightRegistrar) {
        this.accessEntityManager = accessEntityManager;
        this.groupEntityManager = groupEntityManager;
        this.groupRightsEntityManager = groupRightsEntityManager;
        this.userGroupEntityManager = userGroupEntityManager;
        this.userRightsEntityManager = userRightsEntityManager;
        this.groupVisibleGroupsEntityManager = groupVisibleGroupsEntityManager;
        this.userLocationEntityManager = userLocationEntityManager;
        this.locationToolbox = locationToolbox;
        this.rightRegistrar = rightRegistrar;
        this.maxUsageRightCheck = new MaxUsageRightCheck(rightRegistrar, groupRightsEntityManager, userRightsEntityManager, userGroupEntityManager);
    }

    /**
     * Builds a Group from one stored row by loading its rights rows and visibility rows. Any
     * access type other than Allow is treated as a restriction. A right key the registrar does not
     * know raises NotFoundException, which is logged, and the group simply lacks that right, so a
     * bad row never stops the load.
     */
    public Group getGroup(final GroupEntity groupEntity) {
        final String groupId = groupEntity.getId();
        final Group group = new Group(groupId);
        AccessList accessList = new AccessList();
        List<GroupRightsEntity> groupAccesses = groupRightsEntityManager.findByGroupId(groupId);
        for (GroupRightsEntity gr : groupAccesses) {
            try {
                Right right = rightRegistrar.getRight(gr.getRightKey());
                if (gr.getAccessType() == IMTypeAR.Value.Allow)
                    accessList.allow(right);
                else
                    accessList.restrict(right);

            } catch (NotFoundException ex) {
                Helper.ERRORLOG(ex.getMessage());
            }
        }
        group.setAccessList(accessList);

        // Visibility list for messaging starts from the stored rows in their returned order.
        List<GroupVisibleGroupsEntity> groupVisibleGroupsEntities = groupVisibleGroupsEntityManager.findByGroupId(groupId);
        List<String> visibleGroupIds = new ArrayList<>();
        for (GroupVisibleGroupsEntity groupVisibleGroupsEntity : groupVisibleGroupsEntities) {
            visibleGroupIds.add(groupVisibleGroupsEntity.getVisibleGroupId());
        }
        // The group always sees itself: rows ["B"] for group "A" become ["B","A"], while ["A","B"]
        // stays as is. persistGroup later diffs against this list, so saving a group loaded here
        // stores the self row too.
        if (!visibleGroupIds.contains(groupId)) visibleGroupIds.add(groupId);
        group.setVisibleGroupIdsForMessaging(visibleGroupIds);

        group.setDefaultStartPage(groupEntity.getDefaultStartPage());

        // The stored yes/no/default enum is turned into its string and then into the descriptor's
        // value; persistGroup runs the reverse conversion, so both sides must stay in step.
        group.setLocationNeeded(new YesNoDefaultConverter().stringToValue(IMTypeyd.valueToString(groupEntity.getLocationNeeded())));
        group.setTimezone(groupEntity.getTimezone());
        return group;
    }

    /**
     * Unlike getGroup, this rejects an unknown id with NotFoundException instead of returning
     * null.
     */
    public Group getGroupByGroupId(final String groupId) throws NotFoundException {
        GroupEntity groupEntity = groupEntityManager.getGroupEntityById(groupId);
        if (null == groupEntity)
            throw new NotFoundException("Group with group id (" + groupId + ") was not found!");
        return getGroup(groupEntity);
    }

    /**
     * Each group loads its rights and visibility rows separately, so the number of queries grows
     * with the number of groups.
     */
    public List<Group> getAllGroups() {
        final List<Group> groups = new ArrayList<>();
        for (GroupEntity ge : groupEntityManager.getGroupEntitis()) {
            groups.add(getGroup(ge));
        }
        return groups;
    }

    /**
     * A null entity list is treated as empty, and rows whose id is null or empty are skipped, so
     * the result holds only usable ids.
     */
    public List<String> getAllGroupIds() {
        List<String> groupIdsList = new ArrayList<>();
        List<GroupEntity> groupEntitiesList = groupEntityManager.getGroupEntitis();
        if (groupEntitiesList == null)
            groupEntitiesList = new ArrayList<GroupEntity>();
        for (GroupEntity groupEntity : groupEntitiesList) {
            String groupId = groupEntity.getId();
            if (groupId != null && !groupId.isEmpty()) {
                groupIdsList.add(groupId);
            }
        }
        return groupIdsList;
    }

    public boolean isGroupExists(final String groupId) {
        return groupEntityManager.exists(groupId);
    }

    /**
     * Merges rights in two stages. Across the group lists a restriction wins: a restrict always
     * overwrites, while an allow is only set when the right has no entry yet. Forced rights are
     * merged the same way among themselves and then overwrite the group result unconditionally.
     * Example: G1 allows {R1,R2}, G2 restricts {R2}, forced allows {R2} and restricts {R1}; groups
     * give R1 true and R2 false, forced gives R1 false and R2 true, result {R2}. Rights appear
     * only when mapped to true. Right must have consistent equals and hashCode because it is a
     * HashMap key.
     */
    public EffectiveRight getEffectiveRight(final List<AccessList> accessLists, final AccessList forcedRights) {
        Map<Right, Boolean> rightsMap = new HashMap<>();

        for (AccessList al : accessLists) {
            for (Right r : al.getRestrictedRights())
                rightsMap.put(r, false);

            for (Right r : al.getAllowedRights())
                if (!rightsMap.containsKey(r))
                    rightsMap.put(r, true);
        }

        // A null forced list means no overrides at all.
        if (forcedRights != null) {
            Map<Right, Boolean> mergedRightsMap = new HashMap<>();

            for (Right right : forcedRights.getRestrictedRights())
                mergedRightsMap.put(right, false);

            for (Right right : forcedRights.getAllowedRights())
                if (!mergedRightsMap.containsKey(right))
                    mergedRightsMap.put(right, true);

            // Forced values replace group values here, so a forced allow undoes a group
            // restriction and a forced restrict removes a group allow.
            Set<Right> mergedRightSet = mergedRightsMap.keySet();
            for (Right right : mergedRightSet)
                rightsMap.put(right, mergedRightsMap.get(right));
        }

        // Order of the resulting array follows the HashMap and is not defined; callers must not
        // depend on it.
        final List<Right> allowedRights = rightsMap.entrySet().stream().filter(e -> e.getValue()).map(e -> e.getKey()).collect(Collectors.toList());
        final EffectiveRight effectiveRight = new EffectiveRight(allowedRights.toArray(new Right[0]));
        return effectiveRight;
    }

    /**
     * Returns null for a null or empty id, otherwise an AccessList that may be empty. As in
     * getGroup, unknown right keys are logged and dropped, and any access type other than Allow
     * becomes a restriction.
     */
    private AccessList getForcedRightsForUser(String userId) {
        if (userId != null && !userId.isEmpty()) {
            AccessList forcedRights = new AccessList();
            List<UserRightsEntity> userAccesses = userRightsEntityManager.findByUserId(userId);
            for (UserRightsEntity ur : userAccesses) {
                try {
                    Right right = rightRegistrar.getRight(ur.getRightKey());
                    if (ur.getAccessType() == IMTypeAR.Value.Allow)
                        forcedRights.allow(right);
                    else
                        forcedRights.restrict(right);

                } catch (NotFoundException ex) {
                    Helper.ERRORLOG(ex.getMessage());
                }
            }
            return forcedRights;
        } else
            return null;
    }

    /**
     * Collects each group's AccessList in the collection's iteration order; since restrictions win
     * whatever the order, the set of effective rights does not depend on it.
     */
    public EffectiveRight getEffectiveRightFromGroups(final Collection<Group> groups, final AccessList forcedRights) {
        final List<AccessList> accessLists = groups.stream().map(g -> g.getAccessList()).collect(Collectors.toList());
        return getEffectiveRight(accessLists, forcedRights);
    }

    /**
     * Assembles a User from an access row. Groups that fail to load are logged and skipped. The
     * primary group is the one whose id equals the row's group id; failing that, the first loaded
     * group; with no loaded groups it stays null. Visible group ids are the union over all groups
     * without duplicates, null or empty ids, and sorted.
     */
    public User getUser(final AccessEntity accessEntity) {
        final String userId = accessEntity.getUserId();
        final List<UserGroupEntity> userGroupEntities = userGroupEntityManager.findByUserId(userId);
        final List<Group> userGroups = new ArrayList<>();
        final List<String> userVisibleGroupIds = new ArrayList<>();
        Group primaryGroup = null;
        for (UserGroupEntity ug : userGroupEntities) {
            try {
                final Group group = getGroupByGroupId(ug.getGroupId());
                userGroups.add(group);
                if (ug.getGroupId().equals(accessEntity.getGroupId()))
                    primaryGroup = group;
                final List<String> visibleGroupIds = group.getVisibleGroupIdsForMessaging();

                for (String visGroupId : visibleGroupIds)
                    if (visGroupId != null && !visGroupId.isEmpty()
                            && !userVisibleGroupIds.contains(visGroupId)) {
                        userVisibleGroupIds.add(visGroupId);
                    }

                // Sorting on every pass gives the same final order as one sort at the end; the
                // list is sorted by string value.
                Collections.sort(userVisibleGroupIds);
            } catch (NotFoundException ex) {
                Helper.ERRORLOG(ex.getMessage());
            }
        }

        // Null only for a null or empty user id; it is swapped for an empty list below so User
        // never receives null forced rights.
        AccessList forcedRights = getForcedRightsForUser(userId);
        final List<Location> userLocations = locationToolbox.getLocationsForUser(userId);

        if (forcedRights == null)
            forcedRights = new AccessList();

        // Fallback when the row's group id matches none of the loaded groups.
        if (primaryGroup == null && userGroups.size() != 0) {
            primaryGroup = userGroups.get(0);
        }
        final User user = new User(accessEntity.getUserId(),
                accessEntity.getUsername(),
                userLocations,
                forcedRights,
                userGroups,
                primaryGroup,
                userVisibleGroupIds);

        // The stored must-change flag is used as is unless revalidation is set to CHANGE; then it
        // is recomputed from the expiry settings. Example: type LOGINS with a limit of 5 and a
        // login count of 6 gives true.
        user.setUserPwCha(accessEntity.getUserPwCha());
        if (UserInfo.USER_REVALIDATE_DATA.CHANGE.equals(UserInfo.USER_REVALIDATE_DATA.getByString(accessEntity.getUserPwRev()))) {
            user.setUserPwCha(isUserPwExpired(accessEntity.getUserPwExpire(), accessEntity.getUserPwExpDate(), accessEntity.getUserPwDay(), accessEntity.getUserPwLoginCount()));
        }
        return user;
    }

    /**
     * Same as getUser but starting from an id; an unknown id raises NotFoundException.
     */
    public User getUserByUserId(final String userId) throws NotFoundException {
        final AccessEntity accessEntity = accessEntityManager.getAccessByUserId(userId);
        if (null == accessEntity)
            throw new NotFoundException("User with user id (" + userId + ") was not found!");
        return getUser(accessEntity);
    }

    /**
     * One getUser per row, so each user costs its own group, rights and location queries.
     */
    private List<User> createUsers(final List<AccessEntity> accessEntites) {
        final List<User> users = new ArrayList<>();
        for (AccessEntity ae : accessEntites) {
            users.add(getUser(ae));
        }
        return users;
    }

    public List<User> getAllUsers() {
        return createUsers(accessEntityManager.getAccessEntities());
    }

    /**
     * The fragment joins the user-group table as ug onto an access table referred to as a and
     * filters on ug.ID; the group id goes in as a bound parameter, not as text in the SQL.
     */
    public List<User> getUsersInGroup(final Group group) {
        final String sql = new StringBuilder().append("INNER JOIN ").append(userGroupEntityManager.getTable()).append(" ug ON a.USERID = ug.USERID ")
                .append("WHERE ug.ID=?").toString();
        return createUsers(accessEntityManager.findAccessByCustomQuery(sql, group.getId()));
    }

    public boolean isUserExists(final String userId) {
        return accessEntityManager.accessExists(userId);
    }

    public int getUserCount() {
        return accessEntityManager.getCount();
    }

    /**
     * Returns exactly what getAllUsers returns.
     */
    public List<User> getDeviceUsers() {
        return getAllUsers();
    }

    /**
     * Builds the editable view of a user. Unlike getUser, groups are kept in a HashSet, so their
     * order is lost, and failing groups print a stack trace instead of going to the error log.
     */
    public UserInfo getUserInfo(final User user) {
        final AccessEntity accessEntity = accessEntityManager.getAccessByUserId(user.getUserId());
        assert null != accessEntity;

        final List<Location> allLocations = locationToolbox.getLocationsForUser(user.getUserId());

        final List<Location> mostUsedLocations = new ArrayList<>();
        // Keeps only stored most-used ids that still belong to the user, in stored order, without
        // repeats. Example: stored [3,7,3,9] with assigned locations {3,9} gives [3,9]; 7 is
        // dropped and the second 3 is skipped.
        for (int locId : accessEntity.getMostUsedLocationIds()) {
            Optional<Location> optLoc = allLocations.stream().filter(l -> l.getId() == locId).findFirst();
            if (optLoc.isPresent()) {
                final Location loc = optLoc.get();
                if (!mostUsedLocations.stream().anyMatch(l -> l.getId() == loc.getId()))
                    mostUsedLocations.add(loc);
            }
        }

        List<UserGroupEntity> userGroupEntities = userGroupEntityManager.findByUserId(accessEntity.getUserId());
        Group primaryGroup = null;
        final Set<Group> userGroups = new HashSet<>();
        for (UserGroupEntity ug : userGroupEntities) {
            try {
                final Group group = getGroupByGroupId(ug.getGroupId());
                userGroups.add(group);
                // A group matching the row's group id becomes primary whenever it is met, even if
                // another group was already taken as the fallback below.
                if (ug.getGroupId().equals(accessEntity.getGroupId()))
                    primaryGroup = group;

                // Fallback: the first loaded group becomes primary until a matching group replaces
                // it.
                if (primaryGroup == null)
                    primaryGroup = group;

            } catch (NotFoundException ex) {
                ex.printStackTrace();
            }
        }

        final String userId = accessEntity.getUserId();
        final AccessList forcedRights = getForcedRightsForUser(userId);
        final UserInfo userInfo = new UserInfo();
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
        // Effective rights are computed from the loaded groups plus forced rights, so they reflect
        // stored state, not any edits the caller makes to this UserInfo later.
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
        // Same enum-to-string-to-value conversion as for groups; persistUser reverses it.
        userInfo.setUserLocNeeded(new YesNoDefaultConverter().stringToValue(IMTypeyd.valueToString(accessEntity.getLocationNeeded())));

        userInfo.setRestrictServer(accessEntity.getRestrictServer());
        userInfo.setPrimaryGroup(primaryGroup);

        return userInfo;
    }

    /**
     * Compares the stored group ids of the user with the ids in userInfo; persistUser deletes the
     * link rows for the removed ids and inserts rows for the added ones.
     */
    public DiffResult<String> getUserGroupChanges(final UserInfo userInfo) {
        final List<UserGroupEntity> existingUserGroupsList = userGroupEntityManager.findByUserId(userInfo.getUserId());
        final Set<String> existingUserGroups = existingUserGroupsList.stream()
                .map(g -> g.getGroupId()).collect(Collectors.toSet());
        final Set<String> newUserGroups = userInfo.getGroups().stream().map(g -> g.getId())
                .collect(Collectors.toSet());

        return DiffUtils.Diff(existingUserGroups, newUserGroups);
    }

    /**
     * Builds the stored right map from the user's rights rows and fills the caller's map with the
     * forced rights in userInfo, restrictions written last so a right in both lists ends as false.
     * The caller's map is changed in place; persistUser relies on this to look up the access type
     * of added keys. Collectors.toMap throws IllegalStateException if two stored rows carry the
     * same right key.
     */
    public MapDiffResult<String, Boolean> getUserRightChanges(final Map<String, Boolean> newUserRightsMap, final UserInfo userInfo) {
        final List<UserRightsEntity> userRightsEntityList = userRightsEntityManager.findByUserId(userInfo.getUserId());
        final Map<String, Boolean> userRightsMap = userRightsEntityList.stream()
                .collect(Collectors.toMap(UserRightsEntity::getRightKey, e -> e.getAccessType() == IMTypeAR.Value.Allow));

        final AccessList forcedRightsAccList = userInfo.getForcedRights();
        for (Right right : forcedRightsAccList.getAllowedRights()) {
            newUserRightsMap.put(right.getId(), Boolean.TRUE);
        }
        for (Right right : forcedRightsAccList.getRestrictedRights()) {
            newUserRightsMap.put(right.getId(), Boolean.FALSE);
        }

        return DiffUtils.DiffMaps(userRightsMap, newUserRightsMap);
    }

    /**
     * Writes a user: rejects a missing primary group, runs the usage check before any write, then
     * builds a fresh access row from userInfo. The rights string is carried over from the stored
     * row, or empty for a new user. It mutates userInfo's login count and expiry date when the
     * expiry type changes. Group and right links are written only with admin or support right;
     * location links are always synchronised.
     */
    private void persistUser(final UserInfo userInfo, final String encodedPw, final boolean hasAdminOrSuppRight) throws NotFoundException, UserRightException {
        if (userInfo.getPrimaryGroup() == null) {
            throw new NotFoundException("User (" + userInfo.getUserId() + ") doesn't have a primary group!");
        }

        maxUsageRightCheck.check(userInfo);

        AccessEntity oldAe = accessEntityManager.getAccessByUserId(userInfo.getUserId());
        if (null == oldAe) {
            oldAe = new AccessEntity();
            oldAe.setRights("");
        }

        final AccessEntity ae = new AccessEntity();
        ae.setUserId(userInfo.getUserId());
        ae.setPassword(encodedPw);
        ae.setPassword2(encodedPw);
        ae.setUsername(userInfo.getFullName());

        ae.setEmail1(userInfo.getEmail1());
        ae.setEmail2(userInfo.getEmail2());
        ae.setEmail3(userInfo.getEmail3());
        ae.setAddress(userInfo.getAddress());
        ae.setPhone1(userInfo.getPhone1());
        ae.setPhone2(userInfo.getPhone2());
        // The expiry type is stored by its enum name, and that stored name is what the comparison
        // just below checks against.
        ae.setUserPwExpire(userInfo.getUserPwExpire().getName());
        ae.setUserPwDay(userInfo.getUserPwDay());

        // When the expiry type differs from the stored one, the expiry clock restarts: login count
        // 0 and, for DAYS, a new date of today plus the configured days (with 30 days, today plus
        // 30 in yyyy.MM.dd form); any other type stores an empty date.
        if (!ae.getUserPwExpire().equals(oldAe.getUserPwExpire())) {
            userInfo.setUserPwLoginCount(0);
            if (UserInfo.USER_PW_EXPIRE_TYPE.DAYS.equals(userInfo.getUserPwExpire())) {
                userInfo.setUserPwExpDate(LocalDate.now().plusDays(userInfo.getUserPwDay()).format(USER_LOGIN_EXP_DATE_FORMATTER));
            } else {
                userInfo.setUserPwExpDate("");
            }
        }
        ae.setUserPwLoginCount(userInfo.getUserPwLoginCount());
        // Users whose password never expires get an empty revalidation mode; otherwise the mode's
        // name is stored.
        if (UserInfo.USER_PW_EXPIRE_TYPE.NEVER.equals(userInfo.getUserPwExpire())) {
            ae.setUserPwRev("");
        } else {
            ae.setUserPwRev(userInfo.getUserPwRev().getName());
        }

        ae.setUserPwCha(userInfo.isUserPwCha());
        ae.setUserPwExpDate(userInfo.getUserPwExpDate());

        ae.setMostUsedLocationIds(userInfo.getMostUsedLocations().stream().map(l -> l.getId()).collect(Collectors.toList()));
        ae.setTimezone(userInfo.getTimezone());
        ae.setGroupId(userInfo.getPrimaryGroup().getId());
        // The old row's rights string is copied unchanged; this method never builds it from
        // userInfo.
        ae.setRights(oldAe.getRights());

        ae.setUserNote(userInfo.getUserNote());
        ae.setRadiologistId(userInfo.getRadiologistId());
        ae.setFlag("U");
        ae.setAckSystem(userInfo.isAckSystem());
        ae.setAckWebViewer(userInfo.isAckWebViewer());
        ae.setRadarGroupId(userInfo.getRadarGroupId());
        // Version, flag and code are set to fixed values on every save, for new and edited users
        // alike.
        ae.setVersion(0);
        ae.setUserForwardDev(userInfo.getUserForwardDev());
        ae.setCodeForPw("");
        ae.setLocationNeeded(IMTypeyd.stringToValue(new YesNoDefaultConverter().valueToString(userInfo.getUserLocNeeded())));

        ae.setRestrictServer(userInfo.getRestrictServer());

        // The main row is written before any link rows are changed.
        accessEntityManager.persist(ae);

        if (hasAdminOrSuppRight) {
            // Only the differences are applied, so links the user already has are left untouched.
            final DiffResult<String> groupChanges = getUserGroupChanges(userInfo);
            for (String groupId : groupChanges.getRemoved()) {
                userGroupEntityManager.remove(userInfo.getUserId(), groupId);
            }
            for (String groupId : groupChanges.getAdded()) {
                final UserGroupEntity uge = new UserGroupEntity();
                uge.setUserId(userInfo.getUserId());
                uge.setGroupId(groupId);
                userGroupEntityManager.persist(uge);
            }

            // Starts empty; getUserRightChanges fills it with the forced rights, and the added-key
            // loop reads access types from it.
            final Map<String, Boolean> newUserRightsMap = new HashMap<>();
            final MapDiffResult<String, Boolean> rightChanges = getUserRightChanges(newUserRightsMap, userInfo);
            for (String rightKey : rightChanges.getRemoved()) {
                userRightsEntityManager.remove(userInfo.getUserId(), rightKey);
            }
            for (String rightKey : rightChanges.getAdded()) {
                final UserRightsEntity ure = new UserRightsEntity();
                ure.setUserId(userInfo.getUserId());
                ure.setRightKey(rightKey);
                ure.setAccessType(newUserRightsMap.get(rightKey) ? IMTypeAR.Value.Allow : IMTypeAR.Value.Restrict);
                userRightsEntityManager.persist(ure);
            }
            // Changed rights are written as new entities holding the new access type for the same
            // user and key.
            for (Map.Entry<String, Boolean> rightEntry : rightChanges.getChanged()) {
                final UserRightsEntity ure = new UserRightsEntity();
                ure.setUserId(userInfo.getUserId());
                ure.setRightKey(rightEntry.getKey());
                ure.setAccessType(rightEntry.getValue() ? IMTypeAR.Value.Allow : IMTypeAR.Value.Restrict);
                userRightsEntityManager.persist(ure);
            }
        }

        // Location links are diffed as string ids because DiffUtils.Diff is used with strings
        // here; ids are parsed back to int, and a value that does not parse is logged and skipped.
        List<Location> userLocationsList = locationToolbox.getLocationsForUser(userInfo.getUserId());

        Set<String> userLocationIdsSet = userLocationsList.stream().map(l -> Integer.toString(l.getId())).collect(Collectors.toSet());
        Set<String> newUserLocationIdsSet = userInfo.getLocations().stream().map(l -> Integer.toString(l.getId())).collect(Collectors.toSet());

        DiffResult<String> locationChanges = DiffUtils.Diff(userLocationIdsSet, newUserLocationIdsSet);
        for (String strLocationId : locationChanges.getRemoved()) {

            try {
                int locationId = Integer.parseInt(strLocationId);
                userLocationEntityManager.remove(userInfo.getUserId(), locationId);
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
            final UserLocationEntity ule = new UserLocationEntity();
            ule.setUserId(userInfo.getUserId());
            ule.setLocationId(locationId);
            // Newly linked locations are never marked as the user's default.
            ule.setBDefaultForUser(IMTypeyd.stringToValue("no"));

            userLocationEntityManager.persist(ule);
        }
    }

    /**
     * Encodes the plain password with Helper and delegates, so add rules live in one place.
     */
    public void addUser(final UserInfo userInfo, final String password) throws AlreadyExistsException, NotFoundException, UserRightException {
        final String encodedPw = Helper.encodePwdNoThrow(password);
        addUserWithEncodedPw(userInfo, encodedPw);
    }

    /**
     * Rejects an existing id, then saves with full rights so groups and rights are written too.
     * Afterwards server and profile settings are copied from the user named in userInfo; an XML
     * parse error is only logged and the new user stays saved.
     */
    public void addUserWithEncodedPw(final UserInfo userInfo, final String encodedPw) throws AlreadyExistsException, NotFoundException, UserRightException {
        if (isUserExists(userInfo.getUserId()))
            throw new AlreadyExistsException("User (" + userInfo.getUserId() + ") already exists!");

        persistUser(userInfo, encodedPw, true);

        try {
            ServerConfigReader.copyUserSettings(userInfo.getCopySettingsFromUser(), userInfo.getUserId());
            ProfileReader.copyUserSettings(userInfo.getCopySettingsFromUser(), userInfo.getUserId());
        } catch (OwnXMLParseException e) {
            Helper.ERRORLOG(Helper.throwable2String(e));
        }
    }

    /**
     * Keeps the stored password, so an edit never changes it, and takes the user id from the
     * stored row before saving. Group and right links change only when hasAdminOrSuppRight is
     * true.
     */
    public void editUser(final UserInfo userInfo, final boolean hasAdminOrSuppRight) throws NotFoundException, UserRightException {
        AccessEntity origAe = accessEntityManager.getAccessByUserId(userInfo.getUserId());
        if (null == origAe)
            throw new NotFoundException("User (" + userInfo.getUserId() + ") doesn't exists!");

        userInfo.setUserId(origAe.getUserId());

        persistUser(userInfo, origAe.getPassword(), hasAdminOrSuppRight);
    }

    /**
     * Checks the old password by encoding it and comparing with the stored value, validates the
     * new one with PasswordToolbox, and rethrows any validation failure as NotFoundException
     * carrying its message. Both password fields receive the new encoded value, and the
     * must-change flag is always cleared.
     */
    public void changePassword(final User user, final String oldPassword, final String newPassword) throws NotFoundException, NotMatchingPasswords {
        AccessEntity ae = accessEntityManager.getAccessByUserId(user.getUserId());
        if (null == ae)
            throw new NotFoundException("User (" + user.getUserId() + ") doesn't exists!");

        final String encOldPassword = Helper.encodePwdNoThrow(oldPassword);
        if (!ae.getPassword().equals(encOldPassword))
            throw new NotMatchingPasswords("The provided old password doesn't match the password stored for user (" + user.getUserId() + ")!");

        try {
            PasswordToolbox.checkNewPassword(newPassword);
        } catch (Throwable e) {
            throw new NotFoundException(e.getMessage());
        }
        final String encNewPassword = Helper.encodePwdNoThrow(newPassword);
        ae.setPassword(encNewPassword);
        ae.setPassword2(encNewPassword);
        // REVALIDATE MEANS this is the change
        if (UserInfo.USER_REVALIDATE_DATA.CHANGE.equals(UserInfo.USER_REVALIDATE_DATA.getByString(ae.getUserPwRev()))) {
            // DAYS sets the expiry to today plus the configured days; LOGINS resets the login
            // count to 0; other types leave the expiry alone.
            switch (UserInfo.USER_PW_EXPIRE_TYPE.getByString(ae.getUserPwExpire())) {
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
        ae.setUserPwCha(false);
        accessEntityManager.persist(ae);
    }

    /**
     * Validates the plain password first, with failures rethrown as NotFoundException, then
     * encodes it and delegates.
     */
    public void rewritePassword(final User user, final String password) throws NotFoundException {
        try {
            PasswordToolbox.checkNewPassword(password);
        } catch (Throwable e) {
            throw new NotFoundException(e.getMessage());
        }
        final String encodedPw = Helper.encodePwdNoThrow(password);
        rewriteEncodedPassword(user, encodedPw);
    }

    /**
     * Sets the stored password without checking an old one. The expiry clock restarts only when
     * the revalidation mode is ADMIN, in the same way changePassword does for CHANGE; the
     * must-change flag is not touched.
     */
    public void rewriteEncodedPassword(final User user, final String encodedPw) throws NotFoundException {
        AccessEntity ae = accessEntityManager.getAccessByUserId(user.getUserId());
        if (null == ae)
            throw new NotFoundException("User (" + user.getUserId() + ") doesn't exists!");

        ae.setPassword(encodedPw);
        if (UserInfo.USER_REVALIDATE_DATA.ADMIN.equals(UserInfo.USER_REVALIDATE_DATA.getByString(ae.getUserPwRev()))) {
            switch (UserInfo.USER_PW_EXPIRE_TYPE.getByString(ae.getUserPwExpire())) {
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
        accessEntityManager.persist(ae);
    }

    /**
     * Removes the user's rights, group and location links before the access row, then the user's
     * data directory if present.
     */
    public void deleteUser(final User user) throws NotFoundException {
        AccessEntity ae = accessEntityManager.getAccessByUserId(user.getUserId());
        if (null == ae)
            throw new NotFoundException("User (" + user.getUserId() + ") doesn't exists!");

        userRightsEntityManager.remove(user.getUserId());
        userGroupEntityManager.removeByUserId(user.getUserId());
        userLocationEntityManager.remove(user.getUserId());
        accessEntityManager.remove(ae);

        // The directory is the user id under the path from the USERS_DATA environment setting.
        final String dirName = IMEnvBase.getEnv("USERS_DATA") + "/" + user.getUserId();
        if (new File(dirName).exists()) {
            Helper.removeDirectoryRecursively(dirName);
        }
    }

    /**
     * Group counterpart of getUserRightChanges: the caller's map is filled with the group's
     * allowed and then restricted rights, so a right in both ends as false, and the stored map is
     * diffed against it. Duplicate stored keys make toMap throw IllegalStateException.
     */
    public MapDiffResult<String, Boolean> getGroupRightChanges(Map<String, Boolean> newGroupRights, Group group) {
        List<GroupRightsEntity> existingGroupRightsList = groupRightsEntityManager.findByGroupId(group.getId());
        Map<String, Boolean> existingGroupRights = existingGroupRightsList.stream()
                .collect(Collectors.toMap(GroupRightsEntity::getRightKey, e -> e.getAccessType() == IMTypeAR.Value.Allow));

        for (Right r : group.getAccessList().getAllowedRights())
            newGroupRights.put(r.getId(), true);
        for (Right r : group.getAccessList().getRestrictedRights())
            newGroupRights.put(r.getId(), false);
        return DiffUtils.DiffMaps(existingGroupRights, newGroupRights);
    }

    /**
     * Writes a group: usage check first, then a fresh group row that keeps the stored hard rights
     * (empty for a new group), then diffs of the rights rows and of the visibility rows.
     */
    private void persistGroup(final Group group) throws UserRightException {
        maxUsageRightCheck.check(group);

        GroupEntity existingGroupEntity = groupEntityManager.getGroupEntityById(group.getId());

        if (null == existingGroupEntity) {
            existingGroupEntity = new GroupEntity();
            existingGroupEntity.setHardRights("");
        }
        final GroupEntity groupEntity = new GroupEntity();
        groupEntity.setId(group.getId());
        groupEntity.setHardRights(existingGroupEntity.getHardRights());
        groupEntity.setVersion(0);
        groupEntity.setDefaultStartPage(group.getDefaultStartPage());
        groupEntity.setLocationNeeded(IMTypeyd.stringToValue(new YesNoDefaultConverter().valueToString(group.getLocationNeeded())));
        groupEntity.setTimezone(group.getTimezone());

        groupEntityManager.persist(groupEntity);

        // Filled by getGroupRightChanges and read by the added-key loop for the access type.
        final Map<String, Boolean> newGroupRights = new HashMap<>();
        final MapDiffResult<String, Boolean> rightChanges = getGroupRightChanges(newGroupRights, group);
        for (String rightKey : rightChanges.getRemoved()) {
            groupRightsEntityManager.remove(group.getId(), rightKey);
        }
        for (String rightKey : rightChanges.getAdded()) {
            final GroupRightsEntity gre = new GroupRightsEntity();
            gre.setGroupId(group.getId());
            gre.setRightKey(rightKey);
            gre.setAccessType(newGroupRights.get(rightKey) ? IMTypeAR.Value.Allow : IMTypeAR.Value.Restrict);
            groupRightsEntityManager.persist(gre);
        }
        for (Map.Entry<String, Boolean> rightEntry : rightChanges.getChanged()) {
            final GroupRightsEntity gre = new GroupRightsEntity();
            gre.setGroupId(group.getId());
            gre.setRightKey(rightEntry.getKey());
            gre.setAccessType(rightEntry.getValue() ? IMTypeAR.Value.Allow : IMTypeAR.Value.Restrict);
            groupRightsEntityManager.persist(gre);
        }

        // Stored visible ids are compared with the group's list; removed ids lose their rows and
        // added ids get new ones.
        List<GroupVisibleGroupsEntity> groupVisibleGroupEntities = groupVisibleGroupsEntityManager.findByGroupId(group.getId());
        final Set<String> existingVisibleGroupIds = groupVisibleGroupEntities.stream().map(g -> g.getVisibleGroupId()).collect(Collectors.toSet());
        final List<String> newVisibleGroupIds = group.getVisibleGroupIdsForMessaging();

        DiffResult<String> visibleGroupChanges = DiffUtils.Diff(existingVisibleGroupIds, newVisibleGroupIds);
        for (String groupId : visibleGroupChanges.getRemoved()) {
            groupVisibleGroupsEntityManager.remove(group.getId(), groupId);
        }
        for (String groupId : visibleGroupChanges.getAdded()) {
            final GroupVisibleGroupsEntity gvge = new GroupVisibleGroupsEntity();
            gvge.setGroupId(group.getId());
            gvge.setVisibleGroupId(groupId);
            groupVisibleGroupsEntityManager.persist(gvge);
        }
    }

    /**
     * Rejects an existing id before writing.
     */
    public void addGroup(final Group group) throws AlreadyExistsException, UserRightException {
        if (isGroupExists(group.getId()))
            throw new AlreadyExistsException("Group (" + group.getId() + ") already exists!");

        persistGroup(group);
    }

    /**
     * Rejects an unknown id; the stored row is only checked for existence.
     */
    public void editGroup(final Group group) throws NotFoundException, UserRightException {
        final GroupEntity origGe = groupEntityManager.getGroupEntityById(group.getId());
        if (null == origGe)
            throw new NotFoundException("Group (" + group.getId() + ") doesn't exists!");

        persistGroup(group);
    }

    /**
     * Returns false and deletes nothing while any user is still linked to the group; otherwise
     * removes rights, visibility and user links and then the group row, and returns true.
     */
    public boolean deleteGroup(final Group group) throws NotFoundException {
        final GroupEntity ge = groupEntityManager.getGroupEntityById(group.getId());
        if (null == ge)
            throw new NotFoundException("Group (" + group.getId() + ") doesn't exists!");

        if (userGroupEntityManager.findByGroupId(group.getId()).size() != 0)
            return false;

        groupRightsEntityManager.remove(group.getId());
        groupVisibleGroupsEntityManager.remove(group.getId());
        userGroupEntityManager.removeByGroupId(group.getId());
        groupEntityManager.remove(ge);
        return true;
    }


    /**
     * Delegates to the shared usage check, so the count comes from the same stored rows used when
     * saving.
     */
    public int getNumOfUsageForRight(String rightId) {
        return maxUsageRightCheck.getNumOfUsageForRight(rightId);
    }

    /**
     * Fills the user-rights, group-rights and user-group tables through fill78Upgrade only when
     * all three are empty, and prints each step to standard output; if any one table has rows,
     * nothing is filled.
     */
    public void check78Upgrade() {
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

    /**
     * For DAYS the password is valid only while today is strictly before the stored date, so on
     * the date itself it counts as expired; a date that does not parse prints a stack trace and
     * counts as expired. For LOGINS userPWDay acts as the limit: a limit of 5 with a count of 5 is
     * still valid, with 6 it is expired. NEVER and any other type give false.
     */
    public static boolean isUserPwExpired(String expireType, String expDate, int userPWDay, int userLoginCount) {

        try {
            switch (UserInfo.USER_PW_EXPIRE_TYPE.getByString(expireType)) {
                case DAYS:
                    if (LocalDate.now().isBefore(LocalDate.parse(expDate, UserToolbox.USER_LOGIN_EXP_DATE_FORMATTER))) {
                        return false;
                    }
                    return true;
                case LOGINS:
                    if (userPWDay >= userLoginCount) {
                        return false;
                    }
                    return true;
                case NEVER:
                default:
                    break;
            }
        } catch (DateTimeParseException e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }
}
