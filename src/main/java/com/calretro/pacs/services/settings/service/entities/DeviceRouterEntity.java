package com.calretro.pacs.services.settings.service.entities;

import com.calretro.pacs.entities.DVCLEntity;

import mellevex.layout.datasource.DBLDSRecord;

/**
 * Typed view over one router record; every accessor reads or writes a column named by
 * DeviceRouterEntityEnum.
 */
public class DeviceRouterEntity extends DVCLEntity<DeviceRouterEntityEnum> {
    public DeviceRouterEntity(DBLDSRecord rec) {
        super(rec);
    }

    public String getRouterId() {
        return getValue(DeviceRouterEntityEnum.routerId);
    }

    public String getRouterName() {
        return getValue(DeviceRouterEntityEnum.routerName);
    }

    public String getRouterStatus() {
        return getValue(DeviceRouterEntityEnum.routerStatus);
    }
}
