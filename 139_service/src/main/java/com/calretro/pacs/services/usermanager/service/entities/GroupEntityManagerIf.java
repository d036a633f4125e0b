package com.calretro.pacs.services.usermanager.service.entities;

import java.util.List;

/**
 * Group persistence; getTable returns the groups table name from the environment.
 */
public interface GroupEntityManagerIf {
    
    public String getTable();

    public GroupEntity getGroupEntityById(String id);

    public List<GroupEntity> getGroupEntities();

    public void persist(GroupEntity entity);

    public void remove(GroupEntity entity);

    public boolean exists(String id);

    public List<String> getGroupIdWithSpaceList();

}
