/*
 * Declares the user-right operations callers rely on: table and column names, upsert, delete by
 * entity, by user or by user and right key, access lookup, per-user listing, bulk upgrade,
 * right-key rename and an emptiness check.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import mellevex.types.enumeration.IMTypeAR;

import java.util.List;

/**
 * The interface for UserRightsEntityManager.
 */
public interface UserRightsEntityManagerIf {

    String getTable();

    void persist(UserRightsEntity entity);
    void remove(UserRightsEntity entity);
    void remove(String userId);
    void remove(String userId, String rightKey);
    IMTypeAR.Value getAccess(String userid, String rightKey);

    List<UserRightsEntity> findByUserId(String userId);

    String getFieldUserId();
    String getFieldRightKey();
    String getFieldAccessType();
    void fill78Upgrade();
    void updateRightKeyChange(String from, String to);

    boolean isEmpty();
    
}
