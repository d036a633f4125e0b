/*
 * Declares the storage operations for effective-rights records, each addressed by a user id and
 * right pair: counting and listing by field, persisting, fetching, testing and deleting one pair,
 * deleting all of a user's rows, clearing everything, and rewriting a right key from an old value
 * to a new one.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import java.sql.SQLException;
import java.util.List;

//-----------------------------------------------------------------
public interface UserEffectiveRightsEntityManagerIf {
    int getEntitiesCountByField(UserEffectiveRightsEntityEnum field, Object... values) throws SQLException;

    void persist(UserEffectiveRightsEntity entity) throws SQLException;

    List<UserEffectiveRightsEntity> getEntities() throws SQLException;

    List<UserEffectiveRightsEntity> getEntitiesByField(UserEffectiveRightsEntityEnum field, Object... values) throws SQLException;

    UserEffectiveRightsEntity getEntity(String usid, String rght) throws SQLException;

    void deleteById(String usid, String rght) throws SQLException;

    boolean exists(String usid, String rght);

    void deleteUser(String userId) throws SQLException;

    void clear() throws SQLException;

    void updateRightKeyChange(String oldKey, String newKey);
}
//-----------------------------------------------------------------
