/*
 * One-off tool that starts a local UserManager, logs in as system and then re-saves data already
 * in the database through the user manager. First every group is read as edit data and saved
 * unchanged through editGroup. Then each access entry sets its user's group set to just the
 * primary group it names. Groups are handled first, so the user step works on groups that have
 * already been re-saved.
 */
package com.calretro.pacs.services.usermanager.service.tools;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupEditData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditData;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.session.right.AccessList;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.services.usermanager.service.UserManager;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntity;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.GroupEntity;
import com.calretro.pacs.services.usermanager.service.entities.GroupEntityManager;
import com.calretro.pacs.services.usermanager.service.internal.loginwithkey.UserManagerKeystoreParam;
import com.calretro.pacs.toolbox.LoginServiceToolbox;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Add missing information to new database:
 *   1) Group
 *   2) User
 */
public class DataBaseConverter {

  /**
   * Matches each character against the PacsRight letters and allows the first right that matches;
   * characters with no match are ignored, a repeated letter allows the same right again, and an
   * empty string gives an empty list.
   */
  private static AccessList convertRightString(String rights) {
    AccessList accessList = new AccessList();
    for (int i = 0; i < rights.length(); i++) {
      char c = rights.charAt(i);
      for (PacsRight pr : PacsRight.values()) {
        if (pr.letter() == c) {
          accessList.allow(pr);
          break;
        }
      }
    }
    return accessList;
  }

  public static void main(String[] args) throws Exception {
    UserManagerFacade userManager = new UserManager();
    // The user manager's toolboxes reach it through the caller, as the service start registers it.
    UserManagerFacade.Caller.setLocal(userManager);
    // Every later call runs under this system envelope, signed with the user manager's own key.
    Envelope system = LoginServiceToolbox.loginService(userManager, new UserManagerKeystoreParam(), null);

    // Read all group entries and write each Group back through the user manager
    GroupEntityManager groupEntityManager = GroupEntityManager.getInstance();
    List<GroupEntity> groupEntities = groupEntityManager.getEntitiesNoThrow();
    for (GroupEntity ge : groupEntities) {
      // Reading and saving unmodified edit data makes editGroup rewrite every stored group.
      GroupEditData group = userManager.getGroupEditData(system, ge.getId());
      userManager.editGroup(system, group);
    }
    // Read all access entries and set each user's groups to its primary group
    AccessEntityManager accessEntityManager = new AccessEntityManager();
    List<AccessEntity> accessEntities = accessEntityManager.getEntities();
    for (AccessEntity ae : accessEntities) {
      // This lookup sits outside the try, so if it throws NotFoundException, main ends there.
      User user = userManager.getUserByUserId(system, ae.getUserId());
      String primaryGroupId = ae.getGroupId();
      try {
        Group primaryGroup = userManager.getGroupByGroupId(system, primaryGroupId);
        UserEditData userEditData = userManager.getUserEditData(system, user.getUserId());
        UserInfo userInfo = userEditData.getUserInfo();
        // Replaces the whole set with one group; for example, a user in groups A and B whose
        // primary group is A ends up only in A.
        userInfo.setGroups(new HashSet<>(Arrays.asList(primaryGroup)));
        userManager.editUser(system, userEditData, null, false);

      } catch (NotFoundException e) {
      }
    }

  }

}
