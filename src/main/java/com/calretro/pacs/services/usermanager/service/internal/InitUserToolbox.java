/*
 * Startup routines that make sure the user-manager tables hold the groups, group memberships and
 * per-user effective rights the rest of the service relies on. checkGroups is the main entry
 * point. On an empty group list it seeds six default groups. Otherwise it ensures the Everyone
 * group exists, runs the fill78Upgrade path when the user-rights, group-rights and user-group
 * tables are all empty, or else enrols users missing from Everyone, and finally removes forbidden
 * group actions. checkInitUserEffectiveRights separately rebuilds effective rights from
 * UserToolbox.getUserInfo when that table is empty, and progress and failures are written to
 * CataLog.
 */
package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.entities.actions.ActionCommonEntityManager;
import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.exception.usermanager.AlreadyExistsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.UserRightException;
import com.calretro.pacs.modules.gwt.session.right.AccessList;
import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.modules.gwt.session.user.DefaultGroupIdEnum;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.service.entities.CompositeEntityToolbox;
import com.calretro.pacs.services.usermanager.service.entities.UserEffectiveRightsEntity;
import com.calretro.pacs.toolbox.CataLog;
import com.calretro.pacs.toolbox.CataLogActionEnum;
import com.calretro.pacs.toolbox.DiffResult;
import com.calretro.pacs.toolbox.DiffUtils;

import mellevex.jsputil.AttachmentManager;
import mellevex.util.Helper;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InitUserToolbox extends UserBaseToolbox {

    /**
     * Action tag passed to each CataLog.start and CataLog.log call in this class.
     */
    private static final CataLogActionEnum LOG_ACTION = CataLogActionEnum.Startup;

    /**
     * Scans the existing groups by id for Group.EVERYONE_GROUP_ID and, only when none matches,
     * creates that group with the AllowMultipleSessions right through UserToolbox.addGroup.
     * Exceptions from addGroup propagate to checkGroups' caller, and the log line opened by
     * CataLog.start is closed by CataLog.end in both branches.
     */
    private static void checkEveryone(List<Group> groups) throws AlreadyExistsException, UserRightException {

        CataLog.start(LOG_ACTION, "Checking group " + Group.EVERYONE_GROUP_ID + "... ", 6);

        boolean found = false;
        for (Group g : groups) {
            if (Group.EVERYONE_GROUP_ID.equals(g.getId())) {
                found = true;
                break;
            }
        }

        if (!found) {
            CataLog.add("not found, creating... ");
            Group group = new Group(Group.EVERYONE_GROUP_ID);
            //  add 'Allow multiple sessions' right for group "everyone"
            group.getAccessList().allow(PacsRight.AllowMultipleSessions);
            UserToolbox.addGroup(group);
            CataLog.end("finished");
        } else {
            CataLog.end("ok");
        }
    }

    /**
     * Tries to enrol each user returned by CompositeEntityToolbox.getNobody (the users outside the
     * Everyone group, per the log text) in that group. A failed query is logged and ends the
     * method with nothing changed; a failure for one user is logged and the loop moves on to the
     * next user.
     */
    private static void addEveryone() {

        List<String> userIdList = null;
        try {
            userIdList = CompositeEntityToolbox.getNobody();
        } catch (SQLException sqle) {
            Helper.ERRORLOG("CompositeEntityToolbox.getNobody", Helper.throwable2String(sqle));
            CataLog.log(LOG_ACTION, "Failed to select users that are not members of " + Group.EVERYONE_GROUP_ID + " group! ERROR:" + sqle.getMessage(), 4);
            sqle.printStackTrace();
        }

        if (userIdList == null) {
            return;
        }

        for (String userId : userIdList) {
            CataLog.start(LOG_ACTION, "Adding group " + Group.EVERYONE_GROUP_ID + " to user " + userId + "... ", 6);
            Set<String> oldGroups = new HashSet<String>();
            Set<String> newGroups = new HashSet<String>();
            newGroups.add(Group.EVERYONE_GROUP_ID);

            // Diffing an empty old set against a set holding only Everyone gives a result that
            // adds Everyone and names no group to remove, so the user's other memberships need not
            // be read first.
            DiffResult<String> diff = DiffUtils.Diff(oldGroups, newGroups);
            try {
                UserToolbox.persistUserGroup(userId, UserToolbox.getForcedRightsForUser(userId), diff);
                CataLog.end("finished");
            } catch (Exception e) {
                CataLog.end(" failed, because:" + e.getMessage());
                e.printStackTrace();
            }
        } //end foreach user
    } //addEveryone

    /**
     * Writes one UserEffectiveRightsEntity row per allowed right of the user, so only allowed
     * rights are stored. A SQLException stops the loop and leaves the rows already inserted in
     * place.
     */
    private static void insertEffectiveRights(String userId, EffectiveRight effectiveRights) throws SQLException {

        for (Right allowedRight : effectiveRights.getAllowedRights()) {
            getUserEffectiveRightsEntityManager().insertEntity(new UserEffectiveRightsEntity(userId, allowedRight.getId()));
        }
    }

    private static void clearUserEffectiveRights() throws SQLException {

        // Empties the whole effective-rights table; the upgrade path calls this before
        // initUserEffectiveRights so rebuilt rows replace the old ones instead of being added on
        // top of them.
        getUserEffectiveRightsEntityManager().clear();
    }

    /**
     * Check user effective rights table and initialize it when it is empty.
     * @throws SQLException
     * @throws NotFoundException
     */
    public static void checkInitUserEffectiveRights() throws SQLException, NotFoundException {

        List<UserEffectiveRightsEntity> uerEntities = getUserEffectiveRightsEntityManager().getEntities();
        // Only a completely empty table triggers a rebuild; a table that already has rows for some
        // users is left as it is.
        if (uerEntities.size() == 0) {
            CataLog.log(LOG_ACTION, "Empty table. Initializing...", 4);
            initUserEffectiveRights();
        }
    }

    /**
     * initialization of user effective rights
     *
     * @throws SQLException
     * @throws NotFoundException
     */
    private static void initUserEffectiveRights() throws SQLException, NotFoundException {

        BaseUser user;
        List<BaseUser> allUsers = UserToolbox.getAllBaseUsers(null);
        UserInfo userInfo;
        for (BaseUser baseUser : allUsers) {
            user = baseUser;
            // getUserInfo supplies each user's effective rights. A NotFoundException for one user
            // aborts the loop, leaving earlier users' rows written and later users with no rows.
            userInfo = UserToolbox.getUserInfo(user.getUserId());
            insertEffectiveRights(user.getUserId(), userInfo.getEffectiveRights());
        }
    }

    public static void checkGroups(Session session) throws AlreadyExistsException, UserRightException {

        List<Group> groups = UserToolbox.getAllGroups();

        if (groups.size() == 0) { //GROUP LIST IS EMPTY , WE NEED TO CREATE GROUPS

            CataLog.log(LOG_ACTION, "Creating default groups:", 4);

            // Admin is given fourteen rights here, Physician, Radiologist and Technologist get
            // none, Transcriptionist gets Transcribe only, and Everyone gets
            // AllowMultipleSessions.
            Group group = new Group(DefaultGroupIdEnum.Admin.toString());
            AccessList access = group.getAccessList();
            access.allow(PacsRight.Admin);
            access.allow(PacsRight.Archive);
            access.allow(PacsRight.Billing);
            access.allow(PacsRight.Correction);
            access.allow(PacsRight.Delete);
            access.allow(PacsRight.Edit);
            access.allow(PacsRight.ForwardExport);
            access.allow(PacsRight.Open);
            access.allow(PacsRight.Report);
            access.allow(PacsRight.Transcribe);
            access.allow(PacsRight.DicomPrint);
            access.allow(PacsRight.Scheduling);
            access.allow(PacsRight.ViewModify);
            access.allow(PacsRight.SeeLog);
            // The defaults are appended to the list returned by getAllGroups, which is empty in
            // this branch, so the loop below persists exactly these six groups; that list must
            // accept additions.
            groups.add(group);
            groups.add(new Group(DefaultGroupIdEnum.Physician.toString()));
            groups.add(new Group(DefaultGroupIdEnum.Radiologist.toString()));
            groups.add(new Group(DefaultGroupIdEnum.Technologist.toString()));
            group = new Group(DefaultGroupIdEnum.Transcriptionist.toString());
            group.getAccessList().allow(PacsRight.Transcribe);
            groups.add(group);

            group = new Group(DefaultGroupIdEnum.Everyone.toString());
            //  add 'Allow multiple sessions' right for group "everyone"
            group.getAccessList().allow(PacsRight.AllowMultipleSessions);
            groups.add(group);

            for (Group g : groups) {
                // addGroup exceptions propagate, so a failure stops seeding and leaves the groups
                // saved before it in place.
                UserToolbox.addGroup(g);
                CataLog.log(LOG_ACTION, "- " + g.getId(), 4);
            }
        } else { //PART OF UPGRADE FROM V7 TO V8

            CataLog.log(LOG_ACTION, "Checking User-Group v7-v8 upgrade...", 4);

            // Evaluated before checkEveryone runs, so whatever addGroup writes for a newly created
            // Everyone group cannot change this decision.
            boolean isUpgradeNeeded =
                    getUserRightsEntityManager().isEmpty()
                    &&
                    getGroupRightsEntityManager().isEmpty()
                    &&
                    getUserGroupEntityManager().isEmpty();

            // Called ahead of both branches below, so the Everyone group exists before the upgrade
            // fills user-group rows or addEveryone enrols users in it.
            checkEveryone(groups);

            if (isUpgradeNeeded) {

                // The fills run in a fixed order: user rights, then group rights, then user-group
                // memberships; anything they throw propagates and skips the rest of checkGroups.
                getUserRightsEntityManager().fill78Upgrade();
                CataLog.log(LOG_ACTION, "UserRights upgrade done", 6);

                getGroupRightsEntityManager().fill78Upgrade();
                CataLog.log(LOG_ACTION, "GroupRights upgrade done", 6);

                getUserGroupEntityManager().fill78Upgrade();
                CataLog.log(LOG_ACTION, "UserGroup upgrade done: primary group and Everyone added to users", 6);

                // effective rights initialization
                try {
                    // A failure while clearing or rebuilding is only logged, so the device setting
                    // and attachment steps below still run.
                    clearUserEffectiveRights();
                    initUserEffectiveRights();
                    CataLog.log(LOG_ACTION, "UserEffectiveRights initialized", 6);
                } catch (SQLException | NotFoundException e) {
                    CataLog.log(LOG_ACTION, "UserEffectiveRights initialization failed: " + Helper.throwable2String(e), 6);
                }

                getAccessEntityManager().init78AllDevices();

                CataLog.log(LOG_ACTION, "All devices setting initialized", 6);
                AttachmentManager.do78Upgrade();
            } else {
                CataLog.log(LOG_ACTION, "Upgrade not needed", 6);
            }
            CataLog.log(LOG_ACTION, "Checking User-Group v7-v8 upgrade finished", 4);

            // The upgrade's user-group fill is logged as adding Everyone to users, so the sweep
            // for users outside Everyone runs only when no upgrade took place.
            if (!isUpgradeNeeded) {
                CataLog.log(LOG_ACTION, "Checking users that are not in " + Group.EVERYONE_GROUP_ID + " group... ", 4);
                addEveryone();
                CataLog.log(LOG_ACTION, "Checking users that are not in " + Group.EVERYONE_GROUP_ID + " group finished", 4);
            }

            CataLog.log(LOG_ACTION, "Deleting group actions... ", 4);

            ActionCommonEntityManager actionMan = new ActionCommonEntityManager();
            try {
                // The forbidden actions are read before the delete so that each one can be
                // broadcast to admins and logged. A SQLException anywhere in this block is logged
                // and startup continues, and actions already announced may then remain undeleted.
                List<String> forbiddenActions = actionMan.getForbiddenGroupActions();
                for (String action : forbiddenActions) {
                    getUserManager().sendBroadcastToAdmins(session, "Init service", "Forbidden group action is deleted: " + action, false);
                    CataLog.log(LOG_ACTION, "Forbidden group action is deleted: " + action, 4);
                }
                actionMan.deleteForbiddenGroupActions();
                CataLog.log(LOG_ACTION, "Deleting group actions finished", 4);
            } catch (SQLException e) {
                Helper.EXCEPTIONLOG(e);
                CataLog.log(LOG_ACTION, "Deleting group actions failed, because: " + Helper.throwable2String(e), 4);
            }
        }
    }
}
