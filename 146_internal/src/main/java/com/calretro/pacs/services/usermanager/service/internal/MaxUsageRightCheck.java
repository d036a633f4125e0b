package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.services.usermanager.client.descriptors.Access;
import com.calretro.pacs.services.usermanager.client.descriptors.Group;
import com.calretro.pacs.services.usermanager.client.descriptors.MaxUsageRight;
import com.calretro.pacs.services.usermanager.client.descriptors.RightDescription;
import com.calretro.pacs.services.usermanager.client.descriptors.UserInfo;
import com.calretro.pacs.modules.gwt.exception.usermanager.UserRightException;
import com.calretro.pacs.services.usermanager.service.entities.GroupRightsEntity;
import com.calretro.pacs.services.usermanager.service.entities.GroupRightsEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.UserGroupEntity;
import com.calretro.pacs.services.usermanager.service.entities.UserGroupEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.UserRightsEntityManager;

import mellevex.imsession.IMEnv;
import mellevex.types.enumeration.IMTypeAR;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility class to ensure that maximum usage of certain specific right is not exceeded.
 */
public class MaxUsageRightCheck {

    private RightRegistrar rightRegistrar;
    private GroupRightsEntityManager groupRightsManager;
    private UserRightsEntityManager userRightsManager;
    private UserGroupEntityManager userGroupManager;

    public MaxUsageRightCheck(RightRegistrar rightRegistrar, GroupRightsEntityManager groupRightsManager, UserRightsEntityManager userRightsManager, UserGroupEntityManager userGroupManager) {
        this.rightRegistrar = rightRegistrar;
        this.groupRightsManager = groupRightsManager;
        this.userRightsManager = userRightsManager;
        this.userGroupManager = userGroupManager;
    }

    /**
     * Performs a check on group by comparing its changed rights to database values
     * @param group Group to check.
     * @throws UserRightException Exception when there is going to be more usage than intended.
     */
    public void check(Group group) throws UserRightException {
        // Only extra rights that are MaxUsageRight instances are limited. The localization
        // argument is null because only the right objects are used here.
        for (RightDescription rightDesc : rightRegistrar.getExtraRights(null)) {
            if (rightDesc.getRight() instanceof MaxUsageRight) {
                MaxUsageRight right = (MaxUsageRight) rightDesc.getRight();

                // Rights with such a high limit are treated as unlimited
                if (right.getMaxUsage() > 9998)
                    continue;

                // Check if ALLOW was set or DONTCARE
                Access newAccess = group.getAccessList().getAccess(right);
                Access oldAccess = Access.DONTCARE;

                // Stored access type "a" means ALLOW and any other stored value means RESTRICT. No
                // stored row means DONTCARE.
                GroupRightsEntity groupRight = groupRightsManager.getGroupRightsEntity(group.getId(), right.getId());
                if (groupRight != null) {
                    if ("a".equals(groupRight.getAccessType()))
                        oldAccess = Access.ALLOW;
                    else
                        oldAccess = Access.RESTRICT;
                }

                // On what access change this required validation?
                int numOfNewAllows = 0;
                // Removed Restrict
                if (Access.RESTRICT.equals(oldAccess) && Access.DONTCARE.equals(newAccess)) {
                    // For each user in group
                    List<UserGroupEntity> userGroups = userGroupManager.findByGroupId(group.getId());
                    // This group's own RESTRICT was the only thing blocking these users. A user
                    // now counts only if the user row or another group grants ALLOW. Any RESTRICT
                    // elsewhere still blocks the user.
                    for (UserGroupEntity userGroup : userGroups) {
                        // If there is any restricts for user he cannot get a allow then continue
                        Access useLevelAccess = getUserAccess(userGroup.getUserId(), right.getId());
                        Access groupLevelAccess = getGroupAccessExceptOne(userGroup.getUserId(), right.getId(), group.getId());
                        if (Access.RESTRICT.equals(useLevelAccess) || Access.RESTRICT.equals(groupLevelAccess))
                            continue;

                        if (Access.ALLOW.equals(useLevelAccess) || Access.ALLOW.equals(groupLevelAccess))
                            numOfNewAllows++;
                    }
                }
                // Changed to Allow
                else if (Access.RESTRICT.equals(oldAccess) && Access.ALLOW.equals(newAccess)) {
                    // For each user in group
                    List<UserGroupEntity> userGroups = userGroupManager.findByGroupId(group.getId());
                    // This group used to restrict every member, so no member was in the current
                    // count. Now each member with no other RESTRICT becomes a new user of the
                    // right.
                    for (UserGroupEntity userGroup : userGroups) {
                        // If there is any restricts for user he cannot get a allow then continue
                        Access useLevelAccess = getUserAccess(userGroup.getUserId(), right.getId());
                        Access groupLevelAccess = getGroupAccessExceptOne(userGroup.getUserId(), right.getId(), group.getId());
                        if (Access.RESTRICT.equals(useLevelAccess) || Access.RESTRICT.equals(groupLevelAccess))
                            continue;

                        numOfNewAllows++;
                    }
                }
                // Was DONTCARE, now ALLOW
                else if (Access.DONTCARE.equals(oldAccess) && Access.ALLOW.equals(newAccess)) {
                    // For each user in group
                    List<UserGroupEntity> userGroups = userGroupManager.findByGroupId(group.getId());
                    // Going from DONTCARE to ALLOW adds only members who had no ALLOW before.
                    // Members already allowed elsewhere are already in the current count.
                    for (UserGroupEntity userGroup : userGroups) {
                        // If there is any restricts for user he cannot get a allow then continue
                        Access useLevelAccess = getUserAccess(userGroup.getUserId(), right.getId());
                        Access groupLevelAccess = getGroupAccessExceptOne(userGroup.getUserId(), right.getId(), group.getId());
                        if (Access.RESTRICT.equals(useLevelAccess) || Access.RESTRICT.equals(groupLevelAccess))
                            continue;

                        // If some user have already ALLOW right from higher level it wont be counted, if it is DONTCARE and there was no restrict
                        // in group we know that it was not counted in previous usage also
                        if (Access.ALLOW.equals(useLevelAccess) || Access.ALLOW.equals(groupLevelAccess))
                            continue;
                        else
                            numOfNewAllows++;
                    }
                }

                // Example: max 10, current use 8 and 3 new allows gives 11, which is more than 10,
                // so this throws. Exactly 10 is accepted.
                if (numOfNewAllows > 0) {
                    int numOfUse = getNumOfUsageForRight(right.getId());
                    if (numOfUse + numOfNewAllows > right.getMaxUsage()) {
                        throw new UserRightException(rightDesc.getDisplayName(), right.getMaxUsage(), numOfUse, numOfNewAllows);
                    }
                }
            }
        }
    }

    /**
     * Performs a check on user by comparing its changed rights to database values
     * @param user User to check.
     * @throws UserRightException Exception when there is going to be more usage than intended.
     */
    public void check(UserInfo user) throws UserRightException {
        for (RightDescription rightDesc : rightRegistrar.getExtraRights(null)) {
            if (rightDesc.getRight() instanceof MaxUsageRight) {
                MaxUsageRight right = (MaxUsageRight) rightDesc.getRight();

                // Rights with such a high limit are treated as unlimited
                if (right.getMaxUsage() > 9998)
                    continue;

                // Collect all access values to decide
                Access newAccess = Access.DONTCARE;
                // Old access follows the stored rows. A user-level RESTRICT wins first, then a
                // RESTRICT from any group, then an ALLOW from either level.
                Access oldAccess = Access.DONTCARE;

                Access newUserLevelAccess = user.getForcedRights().getAccess(right);
                Access oldUserLevelAccess = getUserAccess(user.getUserId(), right.getId());

                // Old access from stored user and group level rights
                if (Access.RESTRICT.equals(oldUserLevelAccess))
                    oldAccess = Access.RESTRICT;
                else {
                    // A null excluded group means all of the user's stored groups are considered.
                    Access oldGroupLevelAccess = getGroupAccessExceptOne(user.getUserId(), right.getId(), null);
                    if (Access.RESTRICT.equals(oldGroupLevelAccess))
                        oldAccess = Access.RESTRICT;
                    else if (Access.ALLOW.equals(oldUserLevelAccess) || Access.ALLOW.equals(oldGroupLevelAccess))
                        oldAccess = Access.ALLOW;
                }

                // USER LEVEL
                if (!Access.RESTRICT.equals(newUserLevelAccess)) {
                    // GROUP LEVEL
                    Access newGroupLevelAccess = Access.DONTCARE;

                    // New group access is taken from the groups on the edited user, not from
                    // stored memberships. Stored group rights for groups the user is leaving are
                    // therefore ignored.
                    List<String> newGroupIds = new ArrayList<>();
                    for (Group group : user.getGroups())
                        newGroupIds.add(group.getId());

                    List<GroupRightsEntity> groupRights = groupRightsManager.findByRightId(right.getId());
                    for (GroupRightsEntity groupRight : groupRights) {
                        // Only consider new groups for user
                        if (!newGroupIds.contains(groupRight.getGroupId()))
                            continue;

                        if (IMTypeAR.Value.Restrict.equals(groupRight.getAccessType())) {
                            newGroupLevelAccess = Access.RESTRICT;
                            break;
                        }
                        else if (!Access.RESTRICT.equals(groupRight.getAccessType()))
                            newGroupLevelAccess = Access.ALLOW;
                    }

                    // A RESTRICT from any new group overrides a user-level ALLOW.
                    if (Access.RESTRICT.equals(newGroupLevelAccess))
                        newAccess = Access.RESTRICT;
                    else if (Access.ALLOW.equals(newUserLevelAccess) || Access.ALLOW.equals(newGroupLevelAccess)) {
                        newAccess = Access.ALLOW;
                    }
                }
                else
                    newAccess = Access.RESTRICT;

                // Do the changes previews has any effect on number of rights
                if ((Access.RESTRICT.equals(oldAccess) || Access.DONTCARE.equals(oldAccess)) && Access.ALLOW.equals(newAccess)) {
                    int numOfUse = getNumOfUsageForRight(right.getId());
                    if (numOfUse + 1 > right.getMaxUsage()) {
                        throw new UserRightException(rightDesc.getDisplayName(), right.getMaxUsage(), numOfUse, 1);
                    }
                }
            }
        }
    }

    /**
     * Get the user rights for given user and right.
     * @param userId ID of a user.
     * @param rightId ID of certain right.
     * @return Collected access.
     */
    private Access getUserAccess(String userId, String rightId) {
        // No stored user row gives DONTCARE. A stored value other than Allow gives RESTRICT.
        Access userAccess = Access.DONTCARE;

        IMTypeAR.Value dbUserAccess = userRightsManager.getAccess(userId, rightId);
        if (dbUserAccess != null) {
            if (IMTypeAR.Value.Allow.equals(dbUserAccess))
                userAccess = Access.ALLOW;
            else
                userAccess = Access.RESTRICT;
        }

        return userAccess;
    }

    /**
     * Get the all group rights for given user and right excluding the passed in group.
     * @param userId ID of a user.
     * @param rightId ID of certain right.
     * @param exGroupId ID of group to be excluded.
     * @return Collected access.
     */
    private Access getGroupAccessExceptOne(String userId, String rightId, String exGroupId) {
        // Returns RESTRICT if any matching group restricts. Otherwise it returns ALLOW if any
        // group has a row, or DONTCARE if none do.
        Access access = Access.DONTCARE;

        try {
            Connection con = IMEnv.getDB();
            // The exclusion clause is added only when a group id is given. This shifts the
            // placeholder positions set below.
            String except = "";
            if (exGroupId != null)
                except = "and ug." + userGroupManager.getFieldGroupId() + " != ? ";

            String q = "SELECT DISTINCT gr." + groupRightsManager.getFieldAccessType() +
                    " FROM " + groupRightsManager.getTable() + " gr " +
                    "JOIN " + userGroupManager.getTable() + " ug " +
                        "ON ug." + userGroupManager.getFieldGroupId() + "=gr." + groupRightsManager.getFieldGroupId() +
                        " and ug." + userGroupManager.getFieldUserId() + "=? " + except +
                    "WHERE gr."  + groupRightsManager.getFieldRightKey() + " = ?";

            // Placeholder order must follow the SQL text: user id, then the excluded group id if
            // present, then the right id.
            try (PreparedStatement select = con.prepareStatement(q)) {
                select.setString(1, userId);
                if (exGroupId != null) {
                    select.setString(2, exGroupId);
                    select.setString(3, rightId);
                }
                else
                    select.setString(2, rightId);

                ResultSet rs = select.executeQuery();

                // One RESTRICT row decides the result, so the loop stops there.
                while (rs.next()) {
                    IMTypeAR.Value dbAccess = IMTypeAR.stringToValue(rs.getString(groupRightsManager.getFieldAccessType()));
                    if (IMTypeAR.Value.Restrict.equals(dbAccess)) {
                        access = Access.RESTRICT;
                        break;
                    }
                    else if (!Access.RESTRICT.equals(access)) {
                        access = Access.ALLOW;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return access;
    }

    /**
     * Get number of users allowed for certain right and not restricted for it.
     * @param rightId ID for certain right.
     * @return Count.
     */
    public int getNumOfUsageForRight(String rightId) {
        try {
            Connection con = IMEnv.getDB();

            // Counts distinct users who have ALLOW at user or group level and no RESTRICT at
            // either level. UNION removes duplicates, so a user allowed both directly and by a
            // group counts once. Example: A has a user ALLOW, B has a group ALLOW plus a user
            // ALLOW, and C has a group ALLOW but a RESTRICT from another group; the result is 2.
            String q = "SELECT count(q1.userid) as 'sum' " +
                    "FROM (" +
                    "SELECT ur." + userRightsManager.getFieldUserId() + " as 'userid' FROM " + userRightsManager.getTable() + " ur WHERE ur." + userRightsManager.getFieldRightKey() + " = ? AND ur." + userRightsManager.getFieldAccessType() + "='a' " +
                    "UNION " +
                    "SELECT ug." + userGroupManager.getFieldUserId() + " as 'userid' FROM " + userGroupManager.getTable() + " ug " +
                    "JOIN " + groupRightsManager.getTable() + " gr on ug." + userGroupManager.getFieldGroupId() + "=gr." + groupRightsManager.getFieldGroupId() +
                    " where gr." + groupRightsManager.getFieldRightKey() + " = ? AND gr." + groupRightsManager.getFieldAccessType() + "='a'" +
                    ") q1 " +
                    "LEFT JOIN (" +
                    "SELECT ur." + userRightsManager.getFieldUserId() + " as 'userid' FROM " + userRightsManager.getTable() + " ur WHERE ur." + userRightsManager.getFieldRightKey() + " = ? AND ur." + userRightsManager.getFieldAccessType() + "='r' " +
                    "UNION " +
                    "SELECT ug." + userGroupManager.getFieldUserId() + " as 'userid' FROM " + userGroupManager.getTable() + " ug " +
                    "JOIN " + groupRightsManager.getTable() + " gr on ug." + userGroupManager.getFieldGroupId() + "=gr." + groupRightsManager.getFieldGroupId() +
                    " WHERE gr." + groupRightsManager.getFieldRightKey() + " = ? AND gr." + groupRightsManager.getFieldAccessType() + "='r'" +
                    ") q2 " +
                    "on q1.userid = q2.userid " +
                    "WHERE q2.userid IS NULL";

            // All four placeholders take the same right id, one per subquery.
            try (PreparedStatement select = con.prepareStatement(q)) {
                select.setString(1, rightId);
                select.setString(2, rightId);
                select.setString(3, rightId);
                select.setString(4, rightId);
                ResultSet rs = select.executeQuery();

                // A count query always returns exactly one row.
                rs.next();
                return rs.getInt("sum");
            }
        } catch (Exception ex) {
            // On any failure the stack trace is printed and 0 is returned, so callers see no
            // current usage.
            ex.printStackTrace();
        }

        return 0;
    }

}
