/*
 * Gives subclasses static access to the user manager facade and to the key manager and entity
 * managers. The facade is looked up once through the Connector and cached, and its isTesting
 * answer is cached with it. Each accessor whose manager is typed by an interface checks that flag
 * and returns the Stub singleton when it is set, otherwise the regular singleton. The group, group
 * rights, group visible groups, effective rights and location accessors have no such switch. Any
 * switching accessor may trigger the first facade lookup, so the Connector must be able to resolve
 * the facade by then.
 */
package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.services.usermanager.client.KeyManagerException;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.services.usermanager.service.KeyManager;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntityManagerIf;
import com.calretro.pacs.services.usermanager.service.entities.GroupEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.GroupRightsEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.GroupVisibleGroupsEntityManager;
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
import com.calretro.pacs.services.usermanager.service.test.AccessEntityManagerStub;
import com.calretro.pacs.services.usermanager.service.test.KeyManagerStub;
import com.calretro.pacs.services.usermanager.service.test.SessionEntityManagerStub;
import com.calretro.pacs.services.usermanager.service.test.UserGroupEntityManagerStub;
import com.calretro.pacs.services.usermanager.service.test.UserLocationEntityManagerStub;
import com.calretro.pacs.services.usermanager.service.test.UserRightsEntityManagerStub;
import com.calretro.pacs.services.usermanager.service.test.UserWorkstationEntityManagerStub;

public class BaseToolbox {
    /**
     * Facade cached after the first lookup; null until getUserManager runs.
     */
    private static UserManagerFacade userManager;
    /**
     * Boxed so that null means the flag has not been read yet; it is set in the same step as
     * userManager, from the facade's isTesting.
     */
    private static Boolean testing;

    /**
     * Resolves and casts the facade through the Connector on the first call and records the
     * testing flag at the same time; later calls return the cached instance.
     */
    protected static UserManagerFacade getUserManager() {
        if (userManager == null) {
            userManager = (UserManagerFacade)Connector.getInstance().get(UserManagerFacade.Caller);
            testing = userManager.isTesting();
        }
        return userManager;
    }

    /**
     * Looks up a right by key through the facade, passing on the NotFoundException it declares.
     */
    protected static Right getRight(String key) throws NotFoundException {
        return getUserManager().getRight(key);
    }

    /**
     * Reads the cached flag, calling getUserManager first when it has not been filled, since that
     * call is what sets it.
     */
    private static boolean isTesting() {
        if (testing == null) {
            // do the side-effect
            getUserManager();
        }
        // Unboxes the flag; after getUserManager has run it holds the facade's answer.
        return testing;
    }

    /**
     * Pattern shared by the switching accessors: the Stub singleton in testing mode, otherwise the
     * regular singleton, both typed by the same interface.
     */
    protected static AccessEntityManagerIf getAccessEntityManager() {
        if (isTesting()) {
            return AccessEntityManagerStub.getInstance();
        }
        return AccessEntityManager.getInstance();
    }

    /**
     * Same switch for the key manager; callers must handle the KeyManagerException this accessor
     * declares.
     */
    protected static KeyManager getKeyManager() throws KeyManagerException{
        if (isTesting()) {
            return KeyManagerStub.getInstance();
        }
    	return KeyManager.getInstance();

    }
    
    protected static SessionEntityManagerIf getSessionEntityManager() {
        if (isTesting()) {
            return SessionEntityManagerStub.getInstance();
        }
        return SessionEntityManager.getInstance();
    }

    /**
     * No testing switch here: the regular group entity manager singleton is returned whatever the
     * flag says.
     */
    protected static GroupEntityManager getGroupEntityManager() {
        return GroupEntityManager.getInstance();
    }

    protected static GroupRightsEntityManager getGroupRightsEntityManager() {
        return GroupRightsEntityManager.getInstance();
    }

    protected static UserGroupEntityManagerIf getUserGroupEntityManager() {
        if (isTesting()) {
            return UserGroupEntityManagerStub.getInstance();
        }
        return UserGroupEntityManager.getInstance();
    }

    protected static UserRightsEntityManagerIf getUserRightsEntityManager() {
        if (isTesting()) {
            return UserRightsEntityManagerStub.getInstance();
        }
        return UserRightsEntityManager.getInstance();
    }

    protected static GroupVisibleGroupsEntityManager getGroupVisibleGroupsEntityManager() {
        return GroupVisibleGroupsEntityManager.getInstance();
    }

    protected static UserLocationEntityManagerIf getUserLocationEntityManager() {
       if (isTesting()) {
         return UserLocationEntityManagerStub.getInstance();
       }
       return UserLocationEntityManager.getInstance();
    }

	/**
	 * Like the group accessors, this one and the location accessor below ignore the testing flag.
	 */
	protected static UserEffectiveRightsEntityManager getUserEffectiveRightsEntityManager() {
		return UserEffectiveRightsEntityManager.getInstance();
	}

	protected static LocationEntityManager getLocationEntityManager() {
		return LocationEntityManager.getInstance();
	}

    protected static UserWorkstationEntityManagerIf getUserWorkstationEntityManager() {
        if (isTesting()) {
            return UserWorkstationEntityManagerStub.getInstance();
        }
        return UserWorkstationEntityManager.getInstance();
    }

}
