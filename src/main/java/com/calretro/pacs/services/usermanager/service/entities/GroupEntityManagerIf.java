/*
 * Operations the groups table manager offers: the table name, lookup by id, listing, save, delete,
 * existence check, and ids containing spaces.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import java.util.List;

public interface GroupEntityManagerIf {
    
    public String getTable();

    public GroupEntity getEntityNoThrow(String id);

    public List<GroupEntity> getEntitiesNoThrow();

    public void persistNoThrow(GroupEntity entity);

    public void remove(GroupEntity entity);

    public boolean exists(String id);

    public List<String> getGroupIdWithSpaceList();

}
