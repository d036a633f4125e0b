/*
 * Typed view of a device-category record: id and parent id are read as Integer objects and
 * resource number and name as strings, each through its DeviceCategoryEntityEnum column.
 */
package com.calretro.pacs.services.settings.service.entities;

import com.calretro.pacs.entities.DVCLEntity;

import mellevex.layout.datasource.DBLDSRecord;

public class DeviceCategoryEntity extends DVCLEntity<DeviceCategoryEntityEnum> {
    /**
     * The only constructor needs an existing record; unlike TargetEntity there is no static
     * manager here for creating blank ones.
     */
    public DeviceCategoryEntity(DBLDSRecord rec) {
        super(rec);
    }

    public Integer getId() {
        return getIntObjValue(DeviceCategoryEntityEnum.id);
    }

    public void setId(Integer value) {
        setValue(DeviceCategoryEntityEnum.id, value);
    }

    public Integer getParentId() {
        return getIntObjValue(DeviceCategoryEntityEnum.parentId);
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
