package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.entities.DVCLEntity;

import mellevex.layout.datasource.DBLDSRecord;

/**
 * A this is an entity class for GROUPVISIBLEGROUPSTBL
 */
@SuppressWarnings("unused")
public class GroupVisibleGroupsEntity
    extends DVCLEntity<GroupVisibleGroupsEntityEnum>
{
    /**
     * Single manager shared by all entities of this type; created when the class loads.
     */
    public static final GroupVisibleGroupsEntityManager MANAGER = new GroupVisibleGroupsEntityManager();

    /**
     * Creates new entity with an empty IM record
     */
    public GroupVisibleGroupsEntity()
    {
        // The new record comes from the shared manager, so the manager must exist before this
        // constructor runs.
        this(MANAGER.createNewRecord());
    }

    /**
     * Creates new entity object from a record.
     */
    public GroupVisibleGroupsEntity(DBLDSRecord rec)
    {
        super(rec);
    }

    /**
     * Group id and visible group id together form the key used by the manager.
     */
    public String getGroupId()
    {
        return getValue(GroupVisibleGroupsEntityEnum.groupId);
    }

    public void setGroupId(String val)
    {
        setValue(GroupVisibleGroupsEntityEnum.groupId, val);
    }

    /**
     * Id of a group that the group in getGroupId can see.
     */
    public String getVisibleGroupId()
    {
        return getValue(GroupVisibleGroupsEntityEnum.visibleGroupId);
    }

    public void setVisibleGroupId(String val)
    {
        setValue(GroupVisibleGroupsEntityEnum.visibleGroupId, val);
    }
}
