package com.calretro.pacs.services.usermanager.service.tools;

import com.calretro.pacs.common.descriptors.usermanager.AccessList;
import com.calretro.pacs.common.descriptors.usermanager.Envelope;
import com.calretro.pacs.common.descriptors.usermanager.Group;
import com.calretro.pacs.common.descriptors.usermanager.PacsRight;
import com.calretro.pacs.common.descriptors.usermanager.User;
import com.calretro.pacs.common.descriptors.usermanager.UserInfo;
import com.calretro.pacs.services.usermanager.client.KeyManager;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.services.usermanager.service.UserManager;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntity;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.GroupEntity;
import com.calretro.pacs.services.usermanager.service.entities.GroupEntityManager;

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
   * Each character enables the first PacsRight with that letter. Characters matching no right are
   * skipped, and an empty string returns an AccessList with no allow calls made.
   */
  private static AccessList convertRightString(String rights) {
    AccessList accessList = new AccessList();
    for (int i = 0; i < rights.length(); i++) {
      char c = rights.charAt(i);
      for (PacsRight pr : PacsRight.values()) {
        if (pr.letter() == c) {
          accessList.allow(pr);
          // Stops at the first match, so one character enables at most one right.
          break;
        }
      }
    }
    return accessList;
  }

  public static void main(String[] args) throws Exception {
    KeyManager keyManager = new KeyManager();
    UserManagerFacade userManager = new UserManager(keyManager);
    // Every later call runs under this system envelope.
    Envelope system = userManager.loginService("system");

    // Read all group entries and write each Group back through the user manager
    GroupEntityManager groupEntityManager = new GroupEntityManager();
    List<GroupEntity> groupEntities = groupEntityManager.getGroupEntitis();
    for (GroupEntity ge : groupEntities) {
      Group group = userManager.getGroupByGroupId(system, ge.getId());
      userManager.editGroup(system, group);
    }
    // Read all access entries and set each user's groups to its primary group
    AccessEntityManager accessEntityManager = new AccessEntityManager();
    List<AccessEntity> accessEntities = accessEntityManager.getAccessEntities();
    for (AccessEntity ae : accessEntities) {
      // This lookup is outside the try, so a NotFoundException here ends main instead of skipping
      // the entry.
      User user = userManager.getUserByUserId(system, ae.getUserId());
      String primaryGroupId = ae.getGroupId();
      // If the primary group is missing, the user is skipped silently and left unchanged.
      try {
        Group primaryGroup = userManager.getGroupByGroupId(system, primaryGroupId);
        UserInfo userInfo = userManager.getUserInfo(system, user);
        // Replaces the whole group set, so any other groups the user had are dropped.
        userInfo.setGroups(new HashSet<>(Arrays.asList(primaryGroup)));
        userManager.editUser(system, user, userInfo);

      } catch (NotFoundException e) {
      }
    }

  }

}
