/*
 * Declares the user-group link store: the table and column names, lookup by user or group,
 * persisting, removing one link or all links of a user or group, an emptiness test, and
 * fill78Upgrade.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import java.sql.SQLException;
import java.util.List;

public interface UserGroupEntityManagerIf {
    String getTable();

    String getFieldUserId();

    String getFieldGroupId();
    
    List<UserGroupEntity> findByUserId(String userId);
    
    List<UserGroupEntity> findByGroupId(String groupId);
    
    void persist(UserGroupEntity entity) throws SQLException;
    
    void remove(String userId, String groupId);
    
    void removeByUserId(String userId);

    void removeByGroupId(String groupId);
    
    boolean isEmpty();
    
    void fill78Upgrade();
}
