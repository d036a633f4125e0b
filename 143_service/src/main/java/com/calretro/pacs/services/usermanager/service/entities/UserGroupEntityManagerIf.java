/*
 * Contract for the user-to-group membership store: look up pairs by user or group, add a pair,
 * delete by either or both ids, expose table and column names, test emptiness, and run
 * fill78Upgrade's bulk copy.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import java.util.List;

public interface UserGroupEntityManagerIf 
{
	String getTable();
    List<UserGroupEntity> findByUserId(String userId);
    List<UserGroupEntity> findByGroupId(String groupId);
    void persist(UserGroupEntity model);
    void remove(String userId, String groupId);
    void removeByUserId(String userId);
    void removeByGroupId(String groupId);
    String getFieldUserId();
    String getFieldGroupId();
    boolean isEmpty();
    void fill78Upgrade();
}
