package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.MaxUsageRight;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.RightDescription;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.exception.usermanager.UserRightException;
import com.calretro.pacs.modules.gwt.session.right.Access;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.services.usermanager.service.entities.GroupRightsEntity;
import com.calretro.pacs.services.usermanager.service.entities.GroupRightsEntityManagerIf;
import com.calretro.pacs.services.usermanager.service.entities.UserGroupEntity;
import com.calretro.pacs.services.usermanager.service.entities.UserGroupEntityManagerIf;
import com.calretro.pacs.services.usermanager.service.entities.UserRightsEntityManagerIf;

import mellevex.imsession.IMEnv;
import mellevex.types.enumeration.IMTypeAR;
import mellevex.types.enumeration.IMTypeAR.Value;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MaxUsageRightCheckToolbox extends UserBaseToolbox {

    private static GroupRightsEntityManagerIf groupRightsManager = getGroupRightsEntityManager();
    private static UserRightsEntityManagerIf userRightsManager = getUserRightsEntityManager();
    private static UserGroupEntityManagerIf userGroupManager = getUserGroupEntityManager();

    /**
     * Rejects saving the group if, for any plugin MaxUsageRight, the change would push the number
     * of allowed users over the right's maximum. Other access transitions add no users and pass.
     */
    public static void check(Group group) throws UserRightException {
        List<RightDescription> pluginRights = getUserManager().getExtraRights(null, Right.RightType.PLUGIN);
        for (RightDescription rightDesc: pluginRights) {
            if (rightDesc.getRight() instanceof MaxUsageRight) {
                MaxUsageRight right = (MaxUsageRight) rightDesc.getRight();
                // A maximum of 0 means the right is unlimited, so it is skipped.
                if (right.getMaxUsage() == 0) {
                    continue;
                }
                Access newAccess = group.getAccessList().getAccess(right);
                Access oldAccess = Access.DONTCARE;
                GroupRightsEntity groupRight = groupRightsManager.getGroupRightsEntity(group.getId(), right.getId());
                if (groupRight!=null) {
                    // Stored access type "a" maps to allow. Any other stored value is treated as
                    // restrict.
                    if ("a".equals(groupRight.getAccessType())) {
                        oldAccess = Access.ALLOW;
                    } else {
                        oldAccess = Access.RESTRICT;
                    }
                }
                int numOfNewAllows = 0;
                // The group's restrict is being dropped to don't-care. Members become newly
                // allowed only if another source (the user or another group) allows them and
                // nothing else restricts them.
                if (Access.RESTRICT.equals(oldAccess) && Access.DONTCARE.equals(newAccess)) {
                    List<UserGroupEntity> userGroups = userGroupManager.findByGroupId(group.getId());
                    for (UserGroupEntity userGroup: userGroups) {
                        Access useLevelAccess = getUserAccess(userGroup.getUserId(), right.getId());
                        Access groupLevelAccess = getGroupAccessExceptOne(userGroup.getUserId(), right.getId(), group.getId());
                        if (Access.RESTRICT.equals(useLevelAccess) || Access.RESTRICT.equals(groupLevelAccess)) {
                          // Do Nothing already restricted
                        } else if (Access.ALLOW.equals(useLevelAccess) || Access.ALLOW.equals(groupLevelAccess)) {
                            numOfNewAllows++;
                        }
                    }
                } else if (Access.RESTRICT.equals(oldAccess) && Access.ALLOW.equals(newAccess)) {
                    List<UserGroupEntity> userGroups = userGroupManager.findByGroupId(group.getId());
                    for (UserGroupEntity userGroup: userGroups) {
                        Access useLevelAccess = getUserAccess(userGroup.getUserId(), right.getId());
                        Access groupLevelAccess = getGroupAccessExceptOne(userGroup.getUserId(), right.getId(), group.getId());
                        if (Access.RESTRICT.equals(useLevelAccess) || Access.RESTRICT.equals(groupLevelAccess)) {
                          // Do Nothing already restricted
                        } else {
                            numOfNewAllows++;
                        }
                    }
                } else if (Access.DONTCARE.equals(oldAccess) && Access.ALLOW.equals(newAccess)) {
                    List<UserGroupEntity> userGroups = userGroupManager.findByGroupId(group.getId());
                    for (UserGroupEntity userGroup: userGroups) {
                        Access useLevelAccess = getUserAccess(userGroup.getUserId(), right.getId());
                        Access groupLevelAccess = getGroupAccessExceptOne(userGroup.getUserId(), right.getId(), group.getId());
                        if (Access.RESTRICT.equals(useLevelAccess) || Access.RESTRICT.equals(groupLevelAccess)) {
                          // Do Nothing already restricted
                        } else if (Access.ALLOW.equals(useLevelAccess) || Access.ALLOW.equals(groupLevelAccess)) {
                          // Do Nothing already allowed
                        } else {
                            numOfNewAllows++;
                        }
                    }
                }
                
                // Only transitions that add allowed users are checked. Removing allows never fails
                // the limit. Example: max 10, 8 in use, 3 new allows gives 11 > 10, which throws.
                if (numOfNewAllows > 0) {
                    int numOfUse = getNumOfUsageForRight(right.getId());
                    if (numOfUse + numOfNewAllows > right.getMaxUsage()) {
                        throw new UserRightException(right.getId(), rightDesc.getDisplayName(), right.getMaxUsage(), numOfUse, numOfNewAllows);
                    }
                }
            }
        }
    }
    
    /**
     * Rejects saving the user if the save would newly allow a capped plugin right beyond its
     * maximum. Old access is read from the stored rights; new access is computed from the
     * submitted forced rights and group list.
     */
    public static void check(UserInfo user) throws UserRightException {
        List<RightDescription> pluginRights = getUserManager().getExtraRights(null, Right.RightType.PLUGIN);
        for (RightDescription rightDesc: pluginRights) {
            if (rightDesc.getRight() instanceof MaxUsageRight) {
                MaxUsageRight right = (MaxUsageRight) rightDesc.getRight();
                if (right.getMaxUsage() == 0) {
                    continue;
                }
                Access newAccess = Access.DONTCARE;
                Access oldAccess = Access.DONTCARE;

                // Get User new and old rights
                Access newUserLevelAccess = user.getForcedRights().getAccess(right);
                Access oldUserLevelAccess = getUserAccess(user.getUserId(), right.getId());
                // Precedence: a user-level restrict beats everything, then any group restrict,
                // then an allow from either level. If none of these apply, the result is DONTCARE.
                if (Access.RESTRICT.equals(oldUserLevelAccess)) {
                    oldAccess = Access.RESTRICT;
                } else {
                    // Passing null excludes no group, so this covers all of the user's current
                    // stored groups.
                    Access oldGroupLevelAccess = getGroupAccessExceptOne(user.getUserId(), right.getId(), null);
                    if (Access.RESTRICT.equals(oldGroupLevelAccess)) {
                        oldAccess = Access.RESTRICT;
                    } else if (Access.ALLOW.equals(oldUserLevelAccess) || Access.ALLOW.equals(oldGroupLevelAccess)) {
                        oldAccess = Access.ALLOW;
                    }
                }
                if (Access.RESTRICT.equals(newUserLevelAccess)) {
                    newAccess = Access.RESTRICT;
                } else {
                    Access newGroupLevelAccess = Access.DONTCARE;
                    List<String> newGroupIds = new ArrayList<>();
                    for (Group group: user.getGroups()) {
                        newGroupIds.add(group.getId());
                    }
                    // New group access uses the groups submitted for the user, not the stored
                    // memberships. Rights of groups the user no longer belongs to are ignored.
                    List<GroupRightsEntity> groupRights = groupRightsManager.findByRightId(right.getId());
                    for (GroupRightsEntity groupRight: groupRights) {
                        if (!newGroupIds.contains(groupRight.getGroupId())) {
                            continue;
                        }
                        if (Value.Restrict.equals(groupRight.getAccessType())) {
                            newGroupLevelAccess = Access.RESTRICT;
                            break;
                        } else {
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
                }

                // Check if they have changed
                if ( (Access.RESTRICT.equals(oldAccess) || Access.DONTCARE.equals(oldAccess))
                   && Access.ALLOW.equals(newAccess)
                   ) {
                    int numOfUse = getNumOfUsageForRight(right.getId());
                    if (numOfUse + 1 > right.getMaxUsage()) {
                        throw new UserRightException(right.getId(), rightDesc.getDisplayName(), right.getMaxUsage(), numOfUse, 1);
                    }
                }
            }
        }
    }

    /**
     * Reads the user's own stored access. Returns DONTCARE when no row exists, ALLOW for Allow,
     * and RESTRICT for any other stored value.
     */
    private static Access getUserAccess(String userId, String rightId) {
        Access userAccess = Access.DONTCARE;
        Value dbUserAccess = userRightsManager.getAccess(userId, rightId);
        if (dbUserAccess!=null) {
            if (Value.Allow.equals(dbUserAccess)) {
                userAccess = Access.ALLOW;
            } else {
                userAccess = Access.RESTRICT;
            }
        }
        return userAccess;
    }
    
    // Combined group-level access of a user for a right, optionally ignoring one group
    private static Access getGroupAccessExceptOne(String userId, String rightId, String exGroupId) {
        Access access = Access.DONTCARE;
        try {
            Connection con = IMEnv.getDB();
            String except = "";
            if (exGroupId!=null) {
                except = "and ug."+userGroupManager.getFieldGroupId()+" != ? ";
            }
            // Joins the user's group memberships to group rights for this right. When exGroupId is
            // non-null, the membership of that group is left out, so the result reflects every
            // other group the user belongs to.
            String q = "SELECT DISTINCT "
                    + "gr."+groupRightsManager.getFieldAccessType()+" "
                    + "FROM "+groupRightsManager.getTable()+" gr JOIN "+userGroupManager.getTable()+" ug "
                    + "ON ug."+userGroupManager.getFieldGroupId()+"=gr."+groupRightsManager.getFieldGroupId()+" "
                    + "and ug."+userGroupManager.getFieldUserId()+"=? "+except
                    + "WHERE gr."+groupRightsManager.getFieldRightKey()+" = ?";
            try (PreparedStatement select = con.prepareStatement(q)) {
                select.setString(1, userId);
                // Placeholder positions shift with the optional exclusion clause. The user id is
                // always 1, then comes the excluded group (if any), and the right key is last, so
                // the two branches must stay in step with the query text.
                if (exGroupId!=null) {
                    select.setString(2, exGroupId);
                    select.setString(3, rightId);
                } else {
                    select.setString(2, rightId);
                }
                ResultSet rs = select.executeQuery();
                // Any restrict row wins and ends the scan. Otherwise any row at all means allow.
                // With no rows the result stays DONTCARE.
                while (rs.next()) {
                    Value dbAccess = IMTypeAR.stringToValue (rs.getString(groupRightsManager.getFieldAccessType()));
                    if (Value.Restrict.equals(dbAccess)) {
                        access = Access.RESTRICT;
                        break;
                    }
                    if (!Access.RESTRICT.equals(access)) {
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
     * Counts current users of the right. On SQLException the error is logged and 0 is returned, so
     * the limit checks then see no existing usage.
     */
    public static int getNumOfUsageForRight(String rightId) {
        int numOfUse = 0;
        try {
            numOfUse = UserToolbox.getNumOfUsageForRight(rightId);
        } catch (SQLException e) {
            Helper.EXCEPTIONLOG(e);
        }
        return numOfUse;
    }

}
