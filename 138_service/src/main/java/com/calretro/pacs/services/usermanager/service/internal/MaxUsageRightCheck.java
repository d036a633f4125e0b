/*
 * Enforces the limit on how many users may hold each plugin right of MaxUsageRight type by
 * checking a proposed group or user state against the stored rights. Each check works out which
 * users would newly gain the right, adds them to the current count from getNumOfUsageForRight, and
 * throws UserRightException when the sum exceeds the right's maximum. Effective access follows one
 * rule throughout: a restriction at user or group level wins, otherwise any allow grants the
 * right, otherwise it is unset. Stored state is read through the entity managers and through
 * direct SQL on the connection from IMEnv.getDB.
 */
package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.common.descriptors.usermanager.Access;
import com.calretro.pacs.common.descriptors.usermanager.Group;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.MaxUsageRight;
import com.calretro.pacs.common.descriptors.usermanager.Right;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.RightDescription;
import com.calretro.pacs.common.descriptors.usermanager.UserInfo;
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

public class MaxUsageRightCheck {

    private RightRegistrar rightRegistrar;
    private GroupRightsEntityManager groupRightsManager;
    private UserRightsEntityManager userRightsManager;
    private UserGroupEntityManager userGroupManager;

    public MaxUsageRightCheck(RightRegistrar rightRegistrar,
                              GroupRightsEntityManager groupRightsManager,
                              UserRightsEntityManager userRightsManager,
                              UserGroupEntityManager userGroupManager) {
        this.rightRegistrar = rightRegistrar;
        this.groupRightsManager = groupRightsManager;
        this.userRightsManager = userRightsManager;
        this.userGroupManager = userGroupManager;
    }

    /**
     * Checks a group's new access list against each limited plugin right. Old access comes from
     * the stored group right and new access from the group object. Only three transitions can add
     * holders: RESTRICT to DONTCARE, RESTRICT to ALLOW, and DONTCARE to ALLOW. Any other change
     * counts zero and never throws.
     */
    public void check(Group group) throws UserRightException {
        for (RightDescription rightDesc : rightRegistrar.getExtraRights(null, Right.RightType.PLUGIN)) {
            if (rightDesc.getRight() instanceof MaxUsageRight) {
                MaxUsageRight right = (MaxUsageRight) rightDesc.getRight();
                // Rights with a maximum above 9998 are neither counted nor checked here.
                if (right.getMaxUsage() > 9998) {
                    continue;
                }

                Access newAccess = group.getAccessList().getAccess(right);

                Access oldAccess = Access.DONTCARE;
                // A stored row with access type a becomes ALLOW, any other stored type becomes
                // RESTRICT, and no row means DONTCARE.
                GroupRightsEntity groupRight = groupRightsManager.getGroupRightsEntity(group.getId(), right.getId());
                if (groupRight != null) {
                    if ("a".equals(groupRight.getAccessType())) {
                        oldAccess = Access.ALLOW;
                    } else {
                        oldAccess = Access.RESTRICT;
                    }
                }

                int numOfNewAllows = 0;
                // Lifting the restriction frees those members that another source allows. The
                // member's own setting and the member's other groups, excluding this one, decide.
                // A member blocked elsewhere stays blocked, and one with no allow anywhere stays
                // unset.
                if (Access.RESTRICT.equals(oldAccess) && Access.DONTCARE.equals(newAccess)) {
                    List<UserGroupEntity> userGroups = userGroupManager.findByGroupId(group.getId());

                    for (UserGroupEntity userGroup : userGroups) {
                        Access useLevelAccess = getUserAccess(userGroup.getUserId(), right.getId());
                        Access groupLevelAccess = getGroupAccessExceptOne(userGroup.getUserId(), right.getId(), group.getId());

                        if (!Access.RESTRICT.equals(useLevelAccess) && !Access.RESTRICT.equals(groupLevelAccess)) {
                            if (Access.ALLOW.equals(useLevelAccess) || Access.ALLOW.equals(groupLevelAccess)) {
                                numOfNewAllows += 1;
                            }
                        }
                    }
                } else if (Access.RESTRICT.equals(oldAccess) && Access.ALLOW.equals(newAccess)) {
                    // Turning restrict into allow grants every member not restricted by its own
                    // setting or by another group. While this group restricted them, none of these
                    // members was in the usage total, because a restriction excludes a user in
                    // getNumOfUsageForRight.
                    List<UserGroupEntity> userGroups = userGroupManager.findByGroupId(group.getId());

                    for (UserGroupEntity userGroup : userGroups) {
                        Access useLevelAccess = getUserAccess(userGroup.getUserId(), right.getId());
                        Access groupLevelAccess = getGroupAccessExceptOne(userGroup.getUserId(), right.getId(), group.getId());

                        if (!Access.RESTRICT.equals(useLevelAccess) && !Access.RESTRICT.equals(groupLevelAccess)) {
                            numOfNewAllows += 1;
                        }
                    }
                } else if (Access.DONTCARE.equals(oldAccess) && Access.ALLOW.equals(newAccess)) {
                    // From unset to allow, members already allowed elsewhere are already in the
                    // usage total, so only members with neither an allow nor a restriction
                    // elsewhere count as new.
                    List<UserGroupEntity> userGroups = userGroupManager.findByGroupId(group.getId());

                    for (UserGroupEntity userGroup : userGroups) {
                        Access useLevelAccess = getUserAccess(userGroup.getUserId(), right.getId());
                        Access groupLevelAccess = getGroupAccessExceptOne(userGroup.getUserId(), right.getId(), group.getId());

                        if (!Access.RESTRICT.equals(useLevelAccess) && !Access.RESTRICT.equals(groupLevelAccess)) {
                            if (!Access.ALLOW.equals(useLevelAccess) && !Access.ALLOW.equals(groupLevelAccess)) {
                                numOfNewAllows += 1;
                            }
                        }
                    }
                }
                // With a maximum of 10, current usage 9 and two new holders, 9 + 2 = 11 exceeds 10
                // and the change is rejected, while reaching exactly 10 passes.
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
     * Checks a user's new forced rights and group memberships. The old effective access is
     * computed from the stored user right and all of the user's stored groups. The new one is
     * computed from the forced rights and the stored group rights of the groups now listed on the
     * user. Only a change from RESTRICT or DONTCARE to ALLOW counts, as one new holder.
     */
    public void check(UserInfo user) throws UserRightException {
        for (RightDescription rightDesc : rightRegistrar.getExtraRights(null, Right.RightType.PLUGIN)) {
            if (rightDesc.getRight() instanceof MaxUsageRight) {
                MaxUsageRight right = (MaxUsageRight) rightDesc.getRight();
                if (right.getMaxUsage() > 9998) {
                    continue;
                }

                Access newAccess = Access.DONTCARE;
                Access oldAccess = Access.DONTCARE;

                Access newUserLevelAccess = user.getForcedRights().getAccess(right);
                Access oldUserLevelAccess = getUserAccess(user.getUserId(), right.getId());

                // A user-level restriction wins without consulting any group.
                if (Access.RESTRICT.equals(oldUserLevelAccess)) {
                    oldAccess = Access.RESTRICT;
                } else {
                    // Passing null excludes no group, so every stored group of the user is
                    // consulted.
                    Access oldGroupLevelAccess = getGroupAccessExceptOne(user.getUserId(), right.getId(), null);
                    if (Access.RESTRICT.equals(oldGroupLevelAccess)) {
                        oldAccess = Access.RESTRICT;
                    } else {
                        if (Access.ALLOW.equals(oldUserLevelAccess) || Access.ALLOW.equals(oldGroupLevelAccess)) {
                            oldAccess = Access.ALLOW;
                        }
                    }
                }

                if (!Access.RESTRICT.equals(newUserLevelAccess)) {
                    Access newGroupLevelAccess = Access.DONTCARE;
                    List<String> newGroupIds = new ArrayList<>();
                    // Collects the group ids of the user's new membership, which can differ from
                    // the stored memberships.
                    for (Group group : user.getGroups()) {
                        newGroupIds.add(group.getId());
                    }
                    // Only stored rights of groups in the new membership count, and a restricting
                    // group ends the scan.
                    for (GroupRightsEntity groupRight : groupRightsManager.findByRightId(right.getId())) {
                        if (!newGroupIds.contains(groupRight.getGroupId())) continue;
                        if (IMTypeAR.Value.Restrict.equals(groupRight.getAccessType())) {
                            newGroupLevelAccess = Access.RESTRICT;
                            break;
                        }
                        if (!Access.RESTRICT.equals(groupRight.getAccessType())) {
                            newGroupLevelAccess = Access.ALLOW;
                        }
                    }
                    if (Access.RESTRICT.equals(newGroupLevelAccess)) {
                        newAccess = Access.RESTRICT;
                    } else {
                        if (Access.ALLOW.equals(newUserLevelAccess) || Access.ALLOW.equals(newGroupLevelAccess)) {
                            newAccess = Access.ALLOW;
                        }
                    }
                } else {
                    // A forced user restriction makes the new access RESTRICT whatever the groups
                    // say.
                    newAccess = Access.RESTRICT;
                }

                // With a maximum of 5 and 5 current holders, a user going from unset to allowed
                // gives 5 + 1 = 6 and is rejected. A user who was already allowed is already in
                // the count and is not checked.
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
     * Maps the stored user right: no value gives DONTCARE, Allow gives ALLOW, and any other stored
     * value gives RESTRICT.
     */
    private Access getUserAccess(String userId, String rightId) {
        Access userAccess = Access.DONTCARE;
        IMTypeAR.Value dbUserAccess = userRightsManager.getAccess(userId, rightId);
        if (dbUserAccess != null) {
            if (IMTypeAR.Value.Allow.equals(dbUserAccess)) {
                userAccess = Access.ALLOW;
            } else {
                userAccess = Access.RESTRICT;
            }
        }
        return userAccess;
    }

    /**
     * Combines the access types of all the user's groups that carry a row for this right,
     * optionally leaving out one group. Any restricting row gives RESTRICT, rows without one give
     * ALLOW, and no rows or any exception give DONTCARE.
     */
    private Access getGroupAccessExceptOne(String userId, String rightId, String exGroupId) {
        Access access = Access.DONTCARE;

        try {
            Connection con = IMEnv.getDB();

            // The extra join condition also shifts the parameter positions: with an excluded group
            // the order is user, group, right; without one it is user, right.
            String except = "";
            if (exGroupId != null) {
                except = "and ug." + userGroupManager.getFieldGroupId() + " != ? ";
            }

            String q = "SELECT DISTINCT gr." + groupRightsManager.getFieldAccessType()
                    + " FROM " + groupRightsManager.getTable() + " gr"
                    + " JOIN " + userGroupManager.getTable() + " ug"
                    + " ON ug." + userGroupManager.getFieldGroupId() + "=gr." + groupRightsManager.getFieldGroupId()
                    + " and ug." + userGroupManager.getFieldUserId() + "=? " + except
                    + "WHERE gr." + groupRightsManager.getFieldRightKey() + " = ?";
            try (PreparedStatement select = con.prepareStatement(q);){
                select.setString(1, userId);
                if (exGroupId != null) {
                    select.setString(2, exGroupId);
                    select.setString(3, rightId);
                } else {
                    select.setString(2, rightId);
                }

                ResultSet rs = select.executeQuery();
                // DISTINCT returns at most one row per access type, and a restrict row ends the
                // loop at once.
                while (rs.next()) {
                    IMTypeAR.Value dbAccess = IMTypeAR.stringToValue(rs.getString(groupRightsManager.getFieldAccessType()));
                    if (IMTypeAR.Value.Restrict.equals(dbAccess)) {
                        access = Access.RESTRICT;
                        break;
                    } else if (!Access.RESTRICT.equals(access)){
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
     * Counts the users who currently hold the right. q1 is the union of users allowed by their own
     * user right (type a) and members of groups allowed for the right; q2 is the same for
     * restrictions (type r). The left join keeps only q1 users with no match in q2, so any
     * restriction removes a user. UNION drops duplicates, so a user allowed directly and through
     * two groups counts once. With A and B allowed, B also restricted by a group, and C only
     * restricted, the count is 1.
     */
    public int getNumOfUsageForRight(String rightId) {
        try {
            Connection con = IMEnv.getDB();

            String q = "SELECT count(q1.userid) as 'sum' FROM "
                    + "(SELECT ur." + userRightsManager.getFieldUserId() + " as 'userid'"
                    + " FROM " + userRightsManager.getTable() + " ur"
                    + " WHERE ur." + userRightsManager.getFieldRightKey() + " = ?"
                    + " AND ur." + userRightsManager.getFieldAccessType() + "='a'"
                    + " UNION"
                    + " SELECT ug." + userGroupManager.getFieldUserId() + " as 'userid'"
                    + " FROM " + userGroupManager.getTable() + " ug"
                    + " JOIN " + groupRightsManager.getTable() + " gr"
                    + " on ug." + userGroupManager.getFieldGroupId() + "=gr." + groupRightsManager.getFieldGroupId()
                    + " where gr." + groupRightsManager.getFieldRightKey() + " = ?"
                    + " AND gr." + groupRightsManager.getFieldAccessType() + "='a') q1"

                    + " LEFT JOIN"

                    + " (SELECT ur." + userRightsManager.getFieldUserId() + " as 'userid'"
                    + " FROM " + userRightsManager.getTable() + " ur"
                    + " WHERE ur." + userRightsManager.getFieldRightKey() + " = ?"
                    + " AND ur." + userRightsManager.getFieldAccessType() + "='r'"
                    + " UNION"
                    + " SELECT ug." + userGroupManager.getFieldUserId() + " as 'userid'"
                    + " FROM " + userGroupManager.getTable() + " ug"
                    + " JOIN " + groupRightsManager.getTable() + " gr"
                    + " on ug." + userGroupManager.getFieldGroupId() + "=gr." + groupRightsManager.getFieldGroupId()
                    + " WHERE gr." + groupRightsManager.getFieldRightKey() + " = ?"
                    + " AND gr." + groupRightsManager.getFieldAccessType() + "='r') q2"
                    + " on q1.userid = q2.userid"
                    + " WHERE q2.userid IS NULL";
            // All four placeholders take the same right id, one for each of the four subqueries.
            try (PreparedStatement select = con.prepareStatement(q);) {
                select.setString(1, rightId);
                select.setString(2, rightId);
                select.setString(3, rightId);
                select.setString(4, rightId);

                ResultSet rs = select.executeQuery();
                // An aggregate count without grouping returns exactly one row, so a single next is
                // enough.
                rs.next();
                return rs.getInt("sum");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Any failure, including a database error, is printed and reported as zero usage.
        return 0;
    }
}
