/*
 * Binds the generic entity manager to the location columns and supplies the factory that wraps
 * each record as a LocationEntity.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.entities.DVCLEntityManagerSingleIntId;

import mellevex.layout.datasource.DBLDSRecord;

public class LocationEntityManager
    extends DVCLEntityManagerSingleIntId<LocationEntityEnum,LocationEntity>
{

    public LocationEntityManager()
    {
        super(LocationEntityEnum.class);
    }

    @Override
    protected LocationEntity createNewEntity(DBLDSRecord record)
    {
        return new LocationEntity(record);
    }
}
