/*
 * Stub of the user workstation store whose insert, update, remove and clear calls all do nothing;
 * it is handed out as one lazily created shared instance.
 */
package com.calretro.pacs.services.usermanager.service.test;

import com.calretro.pacs.services.usermanager.service.entities.UserWorkstationEntity;
import com.calretro.pacs.services.usermanager.service.entities.UserWorkstationEntityManagerIf;

public class UserWorkstationEntityManagerStub implements UserWorkstationEntityManagerIf {

    private static UserWorkstationEntityManagerStub manager;

    /**
     * Synchronized so that threads calling it first at the same time still receive the same
     * instance.
     */
    public static synchronized UserWorkstationEntityManagerStub getInstance() {
        if (manager == null) {
            manager = new UserWorkstationEntityManagerStub();
        }
        return manager;
    }

    @Override
    public void insertEntity(UserWorkstationEntity entity) {
    }

    @Override
    public void updateEntity(UserWorkstationEntity entity) {
    }
    
    @Override
    public void remove(String userId) {
    }

    @Override
    public void clear() {
    }

}
