/*
 * Enforces the per-right user limits of plugin "max usage" rights before a group or user change is
 * saved. Both check methods work out, per limited right, how many users the pending change would
 * newly grant it to, then add that to the count of users who hold the right now. If the total
 * would pass the limit, they throw UserRightException. The private helpers read each user's
 * current access at user level and group level from the database. getNumOfUsageForRight counts
 * current holders in one SQL query. The check methods must run before the change is written, since
 * every helper reads the old state from the database.
 */
package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.MaxUsageRight;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.RightDescription;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.exception.usermanager.UserRightException;
import com.calretro.pacs.modules.gwt.session.right.Access;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.services.usermanager.service.entities.GroupRightsEntity;
import com.calretro.pacs.services.usermanager.service.entities.GroupRightsEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.UserGroupEntity;
import com.calretro.pacs.services.usermanager.service.entities.UserGroupEntityManagerIf;
import com.calretro.pacs.services.usermanager.service.entities.UserRightsEntityManagerIf;

import mellevex.imsession.IMEnv;
import mellevex.types.enumeration.IMTypeAR;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class MaxUsageRightCheckToolbox extends BaseToolbox {


    /**
     * Entity managers created once at class load and shared by all static methods; besides
     * lookups, they supply the table and column names used to build the SQL below.
     */
    private static GroupRightsEntityManager groupRightsManager = getGroupRightsEntityManager();
    private static UserRightsEntityManagerIf userRightsManager = getUserRightsEntityManager();
    private static UserGroupEntityManagerIf userGroupManager = getUserGroupEntityManager();

    /**
     * Checks performed:
     * 1. Only plugin extra rights of type max usage are checked;
     *   a. maxusage > 9998 => usage unlimited
     *   b. maxusage <= 9998 => usage limit available
     * 2. We check if the new group access will increase the number of users having the right
     *    [restrict -> don't care, restrict -> allow, don't care -> allow], and if so
     *    simulate the change (before saving it in db) to count the users that would newly get the right.
     * And if we are exceeding limit in that case --> throw exception
     */
    public static void check(Group group) throws UserRightException {

        //Get all plugin extra rights
        Connector connector = Connector.getInstance();
        UserManagerFacade userManager = (UserManagerFacade) connector.get(UserManagerFacade.Caller);

        // Rights that are not MaxUsageRight are skipped below, so only plugin rights carrying a
        // usage limit can cause a rejection.
        List<RightDescription> rights = userManager.getExtraRights(null, Right.RightType.PLUGIN);
        for(RightDescription rightDesc : rights) {

            if(!(rightDesc.getRight() instanceof MaxUsageRight)) {
                continue;
            }
            MaxUsageRight right = (MaxUsageRight) rightDesc.getRight();

            //If we are over 9998, than ignore limitation
            if( right.getMaxUsage() > 9998)
                continue;

            //get access on group level that was set up just now
            Access newAccess = group.getAccessList().getAccess(right);
            // With no stored row for this group and right, the group counts as neutral. A stored
            // "a" means allow, and any other stored value is read as restrict.
            Access oldAccess = Access.DONTCARE;

            //try to get access right for this group from db:
            GroupRightsEntity groupRight = groupRightsManager.getGroupRightsEntity(group.getId(), right.getId());
            if(groupRight != null)
            {
                if ("a".equals(groupRight.getAccessType()))
                {
                    oldAccess = Access.ALLOW;
                } else {
                    oldAccess = Access.RESTRICT;
                }
            }

            //Calculate simulation:
            int numOfNewAllows = 0;
            // Users blocked by this group's restriction are not in the current count, because
            // getNumOfUsageForRight drops anyone restricted at either level. Once the restriction
            // is lifted, such a user gains the right only if something else allows it.
            if(( Access.RESTRICT.equals(oldAccess)) && (Access.DONTCARE.equals(newAccess))) { //Users allowed elsewhere lose the group restriction

                //search all users associated with this group
                List<UserGroupEntity> userGroups = userGroupManager.findByGroupId(group.getId());
                for(UserGroupEntity userGroup : userGroups) {

                    Access useLevelAccess = getUserAccess(userGroup.getUserId(), right.getId());
                    // This group is excluded so the result shows only what the user's other groups
                    // say, apart from the change being checked.
                    Access groupLevelAccess = getGroupAccessExceptOne(userGroup.getUserId(), right.getId(), group.getId());

                    if(Access.RESTRICT.equals(useLevelAccess)) continue;
                    if(Access.RESTRICT.equals(groupLevelAccess)) continue;
                    if( (Access.ALLOW.equals(useLevelAccess)) || (Access.ALLOW.equals(groupLevelAccess)) )
                    {
                        numOfNewAllows++;
                    }
                }

            } else if(( Access.RESTRICT.equals(oldAccess)) && (Access.ALLOW.equals(newAccess))) { //We increase the usage of this right

                List<UserGroupEntity> userGroups = userGroupManager.findByGroupId(group.getId());
                for(UserGroupEntity userGroup : userGroups) {

                    Access useLevelAccess = getUserAccess(userGroup.getUserId(), right.getId());
                    Access groupLevelAccess = getGroupAccessExceptOne(userGroup.getUserId(), right.getId(), group.getId());

                    if(Access.RESTRICT.equals(useLevelAccess)) continue;
                    if(Access.RESTRICT.equals(groupLevelAccess)) continue;
                    numOfNewAllows++;

                }
            } else if(( Access.DONTCARE.equals(oldAccess)) && (Access.ALLOW.equals(newAccess))) { //We increase the usage of this right

                List<UserGroupEntity> userGroups = userGroupManager.findByGroupId(group.getId());
                for(UserGroupEntity userGroup : userGroups) {

                    Access useLevelAccess = getUserAccess(userGroup.getUserId(), right.getId());
                    Access groupLevelAccess = getGroupAccessExceptOne(userGroup.getUserId(), right.getId(), group.getId());

                    if(Access.RESTRICT.equals(useLevelAccess)) continue;
                    if(Access.RESTRICT.equals(groupLevelAccess)) continue;
                    if(Access.ALLOW.equals(useLevelAccess)) continue;
                    if(Access.ALLOW.equals(groupLevelAccess)) continue;

                    numOfNewAllows++;

                }
            }

            // The counting query runs only when the change grants the right to at least one user.
            // Example: maxUsage 10, 8 current users and 3 new allows gives 11 > 10, which throws.
            // With 2 new allows the total is 10 and the change passes, because reaching the limit
            // exactly is allowed.
            if(numOfNewAllows > 0) {

                int numOfUse = getNumOfUsageForRight(right.getId());
                if((numOfUse + numOfNewAllows) > right.getMaxUsage()) {
                    throw new UserRightException(rightDesc.getDisplayName(), right.getMaxUsage(), numOfUse, numOfNewAllows);
                }
            }
        }
    }

    /**
     * Same limit check for a single user being saved. For each limited plugin right it derives the
     * user's effective access before the change, from the database, and after it, from the
     * submitted forced rights and group list. A restriction at either level beats an allow. Only a
     * move from restrict or don't-care to allow adds one user to the count.
     */
    public static void check(UserInfo user) throws UserRightException {


        //Get all plugin extra rights
        Connector connector = Connector.getInstance();
        UserManagerFacade userManager = (UserManagerFacade) connector.get(UserManagerFacade.Caller);

        List<RightDescription> rights = userManager.getExtraRights(null, Right.RightType.PLUGIN);
        for(RightDescription rightDesc : rights) {
            if(!(rightDesc.getRight() instanceof MaxUsageRight)) {
                continue;
            }
            MaxUsageRight right = (MaxUsageRight) rightDesc.getRight();

            //If we there are over 9998 usage, than ignore limitation
            if( right.getMaxUsage() > 9998) {
                continue;
            }

            Access newAccess = Access.DONTCARE;
            Access oldAccess = Access.DONTCARE;
            Access newUserLevelAccess = user.getForcedRights().getAccess(right);
            // Old state is read from the database, so this must run before the user's new rights
            // and groups are stored.
            Access oldUserLevelAccess = getUserAccess(user.getUserId(), right.getId());
            if(Access.RESTRICT.equals(oldUserLevelAccess)) {

                oldAccess = Access.RESTRICT;
            } else {

                // A null exclusion means all of the user's current groups are taken into account.
                Access oldGroupLevelAccess = getGroupAccessExceptOne(user.getUserId(), right.getId(), null);
                if(Access.RESTRICT.equals(oldGroupLevelAccess)) {

                    oldAccess = Access.RESTRICT;
                } else if( (Access.ALLOW.equals(oldUserLevelAccess)) || (Access.ALLOW.equals(oldGroupLevelAccess)) ) {

                    oldAccess = Access.ALLOW;
                }

            }
            if(!Access.RESTRICT.equals(newUserLevelAccess)) {

                Access newGroupLevelAccess = Access.DONTCARE;
                List<String> newGroupIds = new ArrayList<String>();
                for(Group group : user.getGroups()) {
                    newGroupIds.add(group.getId());
                }
                // All group rows for this right are loaded, and only those of groups in the
                // submitted group list are kept, so the result reflects group membership after the
                // change.
                List<GroupRightsEntity> newGroupRightsEntities = groupRightsManager.findByRightId(right.getId());
                for(GroupRightsEntity groupRight : newGroupRightsEntities) {
                    if(!newGroupIds.contains(groupRight.getGroupId())) {
                        continue;
                    }
                    if(IMTypeAR.Value.Restrict.equals(groupRight.getAccessType())) {
                        newGroupLevelAccess = Access.RESTRICT;
                        break;
                    }
                    if(!Access.RESTRICT.equals(groupRight.getAccessType())) {
                        newGroupLevelAccess = Access.ALLOW;
                    }
                }
                if(Access.RESTRICT.equals(newGroupLevelAccess)) {
                    newAccess = Access.RESTRICT;
                } else if( (Access.ALLOW.equals(newUserLevelAccess)) || (Access.ALLOW.equals(newGroupLevelAccess)) ) {
                    newAccess = Access.ALLOW;
                }

            } else {
                // A user-level restriction settles the new access, so the groups are not examined.
                newAccess = Access.RESTRICT;
            }

            // Example: maxUsage 5 with 5 current users. A user moving from don't-care to allow
            // gives 6 > 5 and is rejected. A user who already had the right adds nothing.
            if(( Access.RESTRICT.equals(oldAccess)  || Access.DONTCARE.equals(oldAccess) ) && (Access.ALLOW.equals(newAccess))) { //We increase the usage of this right
                int numOfUse = getNumOfUsageForRight(right.getId());
                if((numOfUse + 1) > right.getMaxUsage()) {
                    throw new UserRightException(rightDesc.getDisplayName(), right.getMaxUsage(), numOfUse, 1);
                }
            }
        }
    }

    /**
     * Converts the stored user-level access into Access. No row gives DONTCARE, Allow gives ALLOW,
     * and any other stored value gives RESTRICT.
     */
    private static Access getUserAccess(String userId, String rightId) {
        Access userAccess = Access.DONTCARE;
        IMTypeAR.Value dbUserAccess = userRightsManager.getAccess(userId, rightId);

        if(dbUserAccess != null) {

            if(IMTypeAR.Value.Allow.equals(dbUserAccess)) {
                userAccess = Access.ALLOW;
            } else {
                userAccess = Access.RESTRICT;
            }
        }
        return userAccess;
    }

    /**
     * Merges the access that the user's groups give for a right, optionally ignoring one group. It
     * selects the distinct access types of the user's group rows for that right. Any restrict
     * returns RESTRICT at once, any other value yields ALLOW, and no rows yields DONTCARE. On an
     * exception, the stack trace is printed and the access found so far is returned.
     */
    private static Access getGroupAccessExceptOne(String userId, String rightId, String exGroupId) {

        Access access = Access.DONTCARE;
        try {
            Connection con = IMEnv.getDB();

            String except = "";
            if(exGroupId != null) {
                // The exclusion sits in the JOIN condition, so it adds one placeholder between the
                // user id and the right key. That is why the parameter indexes below shift.
                except = "and ug." + userGroupManager.getFieldGroupId() + " != ? ";
            }
            String q = "SELECT DISTINCT gr." + groupRightsManager.getFieldAccessType() + " FROM " + groupRightsManager.getTable() + " gr " +
                    "JOIN " + userGroupManager.getTable() + " ug ON ug." + userGroupManager.getFieldGroupId() + "=gr." + groupRightsManager.getFieldGroupId() +
                    " and ug." + userGroupManager.getFieldUserId() + "=? " +
                    except +
                    "WHERE gr." + groupRightsManager.getFieldRightKey() + " = ?";
            try(PreparedStatement select =  con.prepareStatement(q)) {

                select.setString(1, userId);
                // Placeholder order is userId, exGroupId, rightId with an exclusion, or userId,
                // rightId without one.
                if(exGroupId != null) {
                    select.setString(2, exGroupId);
                    select.setString(3, rightId);
                } else {
                    select.setString(2, rightId);
                }
                ResultSet rs = select.executeQuery();
                while(rs.next()) {

                    // The column is read by its bare field name, which matches the label of the
                    // selected gr. column.
                    IMTypeAR.Value dbAccess = IMTypeAR.stringToValue(rs.getString(groupRightsManager.getFieldAccessType()));
                    if(IMTypeAR.Value.Restrict.equals(dbAccess)) {
                        access = Access.RESTRICT;
                        break;
                    }
                    if(!Access.RESTRICT.equals(access)) {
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
     * Counts the users allowed for the right on user or group level and not restricted on either level.
     */
    public static int getNumOfUsageForRight(String rightId) {
        int result = 0;
        try {
            Connection con = IMEnv.getDB();

            // q1 collects the users allowed ('a') at user level or through any group. q2 collects
            // the users restricted ('r') at either level. UNION removes duplicates, so a user
            // allowed both directly and by a group counts once. The left join with IS NULL drops
            // every user in q2.
            String q = "SELECT count(q1.userid) as 'sum' " +
                    "FROM (" +
                        "SELECT ur." + userRightsManager.getFieldUserId() + " as 'userid' FROM " + userRightsManager.getTable() + " ur WHERE ur." + userRightsManager.getFieldRightKey() + " = ? AND ur." + userRightsManager.getFieldAccessType() + "='a' " +
                        "UNION " +
                        "SELECT ug." + userGroupManager.getFieldUserId() + " as 'userid' FROM " + userGroupManager.getTable() + " ug JOIN " + groupRightsManager.getTable() + " gr on ug." + userGroupManager.getFieldGroupId() + "=gr." + groupRightsManager.getFieldGroupId() + " where gr." + groupRightsManager.getFieldRightKey() + " = ? AND gr." + groupRightsManager.getFieldAccessType() + "='a'" +
                    ") q1 " +
                    "LEFT JOIN (" +
                        "SELECT ur." + userRightsManager.getFieldUserId() + " as 'userid' FROM " + userRightsManager.getTable() + " ur WHERE ur." + userRightsManager.getFieldRightKey() + " = ? AND ur." + userRightsManager.getFieldAccessType() + "='r' " +
                        "UNION " +
                        "SELECT ug." + userGroupManager.getFieldUserId() + " as 'userid' FROM " + userGroupManager.getTable() + " ug JOIN " + groupRightsManager.getTable() + " gr on ug." + userGroupManager.getFieldGroupId() + "=gr." + groupRightsManager.getFieldGroupId() + " WHERE gr." + groupRightsManager.getFieldRightKey() + " = ? AND gr." + groupRightsManager.getFieldAccessType() + "='r'" +
                    ") q2 " +
                    "on q1.userid = q2.userid " +
                    "WHERE q2.userid IS NULL";
            try(PreparedStatement select =  con.prepareStatement(q)) {

                // All four placeholders take the same right id, one for each subquery.
                select.setString(1, rightId);
                select.setString(2, rightId);
                select.setString(3, rightId);
                select.setString(4, rightId);
                ResultSet rs = select.executeQuery();
                // A COUNT without grouping always yields exactly one row, so next() is not tested.
                rs.next();
                result = rs.getInt("sum");

            }
        } catch (Exception ex) {
            // A failed query counts as zero current users, so the caller's limit check then
            // compares only the new allows with the limit.
            ex.printStackTrace();
            return 0;
        }
        return result;
    }
}
