/*
 * Wraps a DBLDSRecord as a device category row with four columns: an integer id, an integer parent
 * id, a resource number and a name. Each getter and setter passes the matching
 * DeviceCategoryEntityEnum constant to the inherited getValue, getIntValue or setValue, so the
 * record holds all of the state.
 */
package com.calretro.pacs.services.settings.service.entities;

import com.calretro.pacs.entities.DVCLEntity;

import mellevex.layout.datasource.DBLDSRecord;

public class DeviceCategoryEntity extends DVCLEntity<DeviceCategoryEntityEnum> {
    public DeviceCategoryEntity(DBLDSRecord rec) {
        super(rec);
    }

    public Integer getId() {
        return getIntValue(DeviceCategoryEntityEnum.id);
    }

    public void setId(Integer value) {
        setValue(DeviceCategoryEntityEnum.id, value);
    }

    /**
     * DeviceCategoryEntityManager.removeDeletedParentId sets this to -1 when the parent category
     * is removed.
     */
    public Integer getParentId() {
        return getIntValue(DeviceCategoryEntityEnum.parentId);
    }

    public void setParentId(Integer value) {
        setValue(DeviceCategoryEntityEnum.parentId, value);
    }

    public String getResourceNo() {
        return getValue(DeviceCategoryEntityEnum.resourceNo);
    }

    public void setResourceNo(String value) {
        setValue(DeviceCategoryEntityEnum.resourceNo, value);
    }

    public String getName() {
        return getValue(DeviceCategoryEntityEnum.name);
    }

    public void setName(String value) {
        setValue(DeviceCategoryEntityEnum.name, value);
    }
}
