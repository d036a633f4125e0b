/*
 * Default ManagerConnectorIf implementation that hands out the persistence managers for the
 * user-manager tables and the key manager. It keeps no state of its own: four getters return the
 * static MANAGER field of an entity class, so every call yields that same shared object, and the
 * rest return whatever the manager class's getInstance supplies. Two getters narrow the
 * interface's return type to a concrete class, which Java allows for overriding methods, so
 * callers holding a ManagerConnector reference can reach class-specific methods without casting.
 */
package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.services.usermanager.client.KeyManagerException;
import com.calretro.pacs.services.usermanager.service.KeyManager;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntity;
import com.calretro.pacs.services.usermanager.service.entities.LocationEntity;
import com.calretro.pacs.services.usermanager.service.entities.SessionEntity;
import com.calretro.pacs.services.usermanager.service.entities.UserRightsEntity;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntityManagerIf;
import com.calretro.pacs.services.usermanager.service.entities.GroupEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.GroupRightsEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.GroupVisibleGroupsEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.GroupVisibleGroupsEntityManagerIf;
import com.calretro.pacs.services.usermanager.service.entities.LocationEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.SessionEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.SessionEntityManagerIf;
import com.calretro.pacs.services.usermanager.service.entities.UserEffectiveRightsEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.UserGroupEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.UserGroupEntityManagerIf;
import com.calretro.pacs.services.usermanager.service.entities.UserLocationEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.UserLocationEntityManagerIf;
import com.calretro.pacs.services.usermanager.service.entities.UserRightsEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.UserRightsEntityManagerIf;
import com.calretro.pacs.services.usermanager.service.entities.UserWorkstationEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.UserWorkstationEntityManagerIf;

public class ManagerConnector implements ManagerConnectorIf {

    public AccessEntityManagerIf getAccessEntityManager() {
        // Returns the static field itself, so every caller works with one shared access-table
        // manager.
        return AccessEntity.MANAGER;
    }

    /**
     * Exceptions from KeyManager.getInstance pass straight through, and nothing is cached here, so
     * each call asks KeyManager again.
     */
    public KeyManager getKeyManager() throws KeyManagerException {
        return KeyManager.getInstance();
    }

    public SessionEntityManagerIf getSessionEntityManager() {
        return SessionEntity.MANAGER;
    }

    /**
     * Declared as the concrete GroupEntityManager, narrower than the interface's
     * GroupEntityManagerIf; the group-rights getter below does the same.
     */
    public GroupEntityManager getGroupEntityManager() {
        return GroupEntityManager.getInstance();
    }

    public GroupRightsEntityManager getGroupRightsEntityManager() {
        return GroupRightsEntityManager.getInstance();
    }

    public UserGroupEntityManagerIf getUserGroupEntityManager() {
        return UserGroupEntityManager.getInstance();
    }

    public UserRightsEntityManagerIf getUserRightsEntityManager() {
        return UserRightsEntity.MANAGER;
    }

    public GroupVisibleGroupsEntityManagerIf getGroupVisibleGroupsEntityManager() {
        return GroupVisibleGroupsEntityManager.getInstance();
    }

    public UserLocationEntityManagerIf getUserLocationEntityManager() {
        return UserLocationEntityManager.getInstance();
    }

    /**
     * Here and for locations the interface itself names the concrete class, so these two return
     * types match it exactly.
     */
    public UserEffectiveRightsEntityManager getUserEffectiveRightsEntityManager() {
        return UserEffectiveRightsEntityManager.getInstance();
    }

    public LocationEntityManager getLocationEntityManager() {
        return LocationEntity.MANAGER;
    }

    public UserWorkstationEntityManagerIf getUserWorkstationEntityManager() {
        return UserWorkstationEntityManager.getInstance();
    }
}
