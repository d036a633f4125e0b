/*
 * Contract for obtaining the user-manager entity managers and the key manager from one object, so
 * code holding it can be given ManagerConnector or any other implementation. Most accessors return
 * manager interfaces, but three of them name concrete classes: getKeyManager,
 * getUserEffectiveRightsEntityManager and getLocationEntityManager. An implementation must return
 * those classes or their subclasses. Only getKeyManager declares a checked exception.
 */
package com.calretro.pacs.services.usermanager.service.internal;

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

public interface ManagerConnectorIf {

    public AccessEntityManagerIf getAccessEntityManager();

    public KeyManager getKeyManager() throws KeyManagerException;

    public SessionEntityManagerIf getSessionEntityManager();

    public GroupEntityManagerIf getGroupEntityManager();

    public GroupRightsEntityManagerIf getGroupRightsEntityManager();

    public UserGroupEntityManagerIf getUserGroupEntityManager();

    public UserRightsEntityManagerIf getUserRightsEntityManager();

    public GroupVisibleGroupsEntityManagerIf getGroupVisibleGroupsEntityManager();

    public UserLocationEntityManagerIf getUserLocationEntityManager();

    /**
     * Fixed to the concrete class, which ties every implementation to
     * UserEffectiveRightsEntityManager or a subclass; getLocationEntityManager below is bound the
     * same way.
     */
    public UserEffectiveRightsEntityManager getUserEffectiveRightsEntityManager();

    public LocationEntityManager getLocationEntityManager();

    public UserWorkstationEntityManagerIf getUserWorkstationEntityManager();
}
