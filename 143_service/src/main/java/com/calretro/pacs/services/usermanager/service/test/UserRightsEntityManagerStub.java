/*
 * Stub of the user rights store, handed out as a lazily created shared instance, that stores
 * nothing, finds no rights for any user and grants Allow for every user and right key. Only
 * getTable touches the environment, and it reads USERRIGHTSTBL again on each call.
 */
package com.calretro.pacs.services.usermanager.service.test;

import com.calretro.pacs.services.usermanager.service.entities.UserRightsEntity;
import com.calretro.pacs.services.usermanager.service.entities.UserRightsEntityManagerIf;

import mellevex.imsession.IMEnv;
import mellevex.types.enumeration.IMTypeAR;

import java.util.ArrayList;
import java.util.List;

public class UserRightsEntityManagerStub implements UserRightsEntityManagerIf {

    private static UserRightsEntityManagerStub manager;

    /**
     * Filled from the environment by init on every getTable call, so a changed variable is picked
     * up by the next call.
     */
    private String USERRIGHTSTBL;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized UserRightsEntityManagerStub getInstance() {
        if (manager == null) {
            manager = new UserRightsEntityManagerStub();
        }
        return manager;
    }

    protected UserRightsEntityManagerStub() {
    }

    private void init() {
        USERRIGHTSTBL = IMEnv.getEnv("USERRIGHTSTBL");
    }

    @Override
    public String getTable() {
        init();
        return USERRIGHTSTBL;
    }

    @Override
    public List<UserRightsEntity> findByUserId(String userId) {
        // Returns a new empty list on each call, so a caller that adds to it does not change later
        // results.
        List<UserRightsEntity> entities = new ArrayList<UserRightsEntity>();
        return entities;
    }

    @Override
    public void persist(UserRightsEntity entity) {
    }

    @Override
    public void remove(UserRightsEntity entity) {
    }

    @Override
    public void remove(String userId) {
    }

    @Override
    public void remove(String userId, String rightKey) {
    }

    @Override
    public IMTypeAR.Value getAccess(String userid, String rightKey) {
        // Answers Allow whatever user and right key are passed, so permission checks made against
        // this stub never deny.
        return IMTypeAR.Value.Allow;
    }

    @Override
    public String getFieldUserId() {
        return "fieldUserId";
    }

    @Override
    public String getFieldRightKey() {
        return "fieldRightKey";
    }
    
    @Override
    public String getFieldAccessType() {
        return "fieldAccessType";
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void fill78Upgrade() {
    }
}
