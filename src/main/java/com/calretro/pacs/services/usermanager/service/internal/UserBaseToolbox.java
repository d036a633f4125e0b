/*
 * Base class for the user-manager toolboxes. Every entity-manager and key-manager accessor
 * delegates to one static connector, which defaults to ManagerConnector. Subclasses such as
 * MultilevelAuthToolbox reach all their data through these accessors. The connector can be
 * replaced, but only while the user manager reports test mode, so tests can supply stub managers.
 */
package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.services.usermanager.client.KeyManagerException;
import com.calretro.pacs.services.usermanager.service.KeyManager;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntityManagerIf;
import com.calretro.pacs.services.usermanager.service.entities.GroupEntityManagerIf;
import com.calretro.pacs.services.usermanager.service.entities.GroupRightsEntityManagerIf;
import com.calretro.pacs.services.usermanager.service.entities.GroupVisibleGroupsEntityManagerIf;
import com.calretro.pacs.services.usermanager.service.entities.LocationEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.SessionEntityManagerIf;
import com.calretro.pacs.services.usermanager.service.entities.UserEffectiveRightsEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.UserGroupEntityManagerIf;
import com.calretro.pacs.services.usermanager.service.entities.UserLocationEntityManagerIf;
import com.calretro.pacs.services.usermanager.service.entities.UserRightsEntityManagerIf;
import com.calretro.pacs.services.usermanager.service.entities.UserWorkstationEntityManagerIf;
import com.calretro.pacs.toolbox.ServiceContainer;

public class UserBaseToolbox extends ServiceContainer{

  /**
   * Shared by all subclasses; replacing it affects every later accessor call in the process.
   */
  private static ManagerConnectorIf managerConnector = new ManagerConnector();

  
  /**
   * Method provides a way to inject a different connector implementation. It can
   * be used in test cases to provide mocked/stubbed/faked connector.
   * @param mc connector to use instead of the default one
   */
  public static void setTestManagerConnector(ManagerConnectorIf mc) {
    // The swap is allowed only when getUserManager().isTesting() is true. Otherwise a
    // RuntimeException is thrown and the current connector stays in place.
    if (isTesting()) {
      managerConnector = mc;
    }
    else {
      throw new RuntimeException("ERROR! Not in test mode!");
    }
  }

  /**
   * Rights come from the user manager directly, not from the connector, so a test connector does
   * not affect this lookup.
   */
  protected static Right getRight(String key) throws NotFoundException {
    return getUserManager().getRight(key);
  }

  private static boolean isTesting() {
    return getUserManager().isTesting();
  }

  /**
   * Each accessor asks the connector on every call rather than caching the result, so a connector
   * set by setTestManagerConnector applies immediately.
   */
  protected static AccessEntityManagerIf getAccessEntityManager() {
    return managerConnector.getAccessEntityManager();
  }

  protected static KeyManager getKeyManager() throws KeyManagerException {
    return managerConnector.getKeyManager();
  }

  protected static SessionEntityManagerIf getSessionEntityManager() {
    return managerConnector.getSessionEntityManager();
  }

  protected static GroupEntityManagerIf getGroupEntityManager() {
    return managerConnector.getGroupEntityManager();
  }

  protected static GroupRightsEntityManagerIf getGroupRightsEntityManager() {
    return managerConnector.getGroupRightsEntityManager();
  }

  protected static UserGroupEntityManagerIf getUserGroupEntityManager() {
    return managerConnector.getUserGroupEntityManager();
  }

  protected static UserRightsEntityManagerIf getUserRightsEntityManager() {
    return managerConnector.getUserRightsEntityManager();
  }

  protected static GroupVisibleGroupsEntityManagerIf getGroupVisibleGroupsEntityManager() {
    return managerConnector.getGroupVisibleGroupsEntityManager();
  }

  protected static UserLocationEntityManagerIf getUserLocationEntityManager() {
    return managerConnector.getUserLocationEntityManager();
  }

  protected static UserEffectiveRightsEntityManager getUserEffectiveRightsEntityManager() {
    return managerConnector.getUserEffectiveRightsEntityManager();
  }

  protected static LocationEntityManager getLocationEntityManager() {
    return managerConnector.getLocationEntityManager();
  }

  protected static UserWorkstationEntityManagerIf getUserWorkstationEntityManager() {
    return managerConnector.getUserWorkstationEntityManager();
  }

}
