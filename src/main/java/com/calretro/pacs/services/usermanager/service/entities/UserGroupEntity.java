/*
 * Wraps one user-to-group record, exposing its user id and group id as strings read from and
 * written to the underlying record through the enum-keyed accessors of the base entity.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.entities.DVCLEntity;

import mellevex.layout.datasource.DBLDSRecord;

public class UserGroupEntity extends DVCLEntity<UserGroupEntityEnum> {
    public static final UserGroupEntityManager MANAGER = new UserGroupEntityManager();
    
    public UserGroupEntity() {
        // Depends on the static manager already existing, since it supplies the fresh blank
        // record.
        this(MANAGER.createNewRecord());
    }
    
    public UserGroupEntity(DBLDSRecord rec) {
        super(rec);
    }
    
    public String getUserId() {
        return getValue(UserGroupEntityEnum.userId);
    }
    
    public void setUserId(String val) {
        setValue(UserGroupEntityEnum.userId, val);
    }
    
    public String getGroupId() {
        return getValue(UserGroupEntityEnum.groupId);
    }
    
    public void setGroupId(String val) {
        setValue(UserGroupEntityEnum.groupId, val);
    }
}
