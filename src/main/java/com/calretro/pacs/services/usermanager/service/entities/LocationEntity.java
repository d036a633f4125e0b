/*
 * Wraps one record of the location table in typed accessors, where each getter and setter reads or
 * writes a single LocationEntityEnum column through the inherited value methods. The no-argument
 * constructor gets a fresh empty record from the shared LocationEntityManager and passes it to the
 * record-based constructor.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.entities.DVCLEntity;

import mellevex.layout.datasource.DBLDSRecord;

/**
 * A this is an entity class for LOCATION table
 */
@SuppressWarnings("unused")
public class LocationEntity
    extends DVCLEntity<LocationEntityEnum>
{
    /**
     * Shared by all instances, and initialized when the class loads, so it already exists when the
     * no-argument constructor calls createNewRecord.
     */
    public static final LocationEntityManager MANAGER = new LocationEntityManager();

    /**
     * Creates new entity with an empty IM record
     */
    public LocationEntity()
    {
        this(MANAGER.createNewRecord());
    }

    /**
     * Creates new entity object from a record.
     */
    public LocationEntity(DBLDSRecord rec)
    {
        super(rec);
    }

    public int getId()
    {
        // Reads the locId column as an int, passing 0 as the default value.
        return getIntValue(LocationEntityEnum.locId,0);
    }

    public void setId(int val)
    {
        setValue(LocationEntityEnum.locId,val);
    }

    public String getName()
    {
        // The name is stored in the regLocId column, while getLabel reads the separate label
        // column.
        return getValue(LocationEntityEnum.regLocId);
    }

    public void setName(String val)
    {
        setValue(LocationEntityEnum.regLocId,val);
    }

    public String getLabel()
    {
        return getValue(LocationEntityEnum.label);
    }

    public void setLabel(String val)
    {
        setValue(LocationEntityEnum.label,val);
    }

    public String getAddress()
    {
        return getValue(LocationEntityEnum.streetAddr);
    }

    public void setAddress(String val)
    {
        setValue(LocationEntityEnum.streetAddr,val);
    }

    public String getCity()
    {
        return getValue(LocationEntityEnum.city);
    }

    public void setCity(String val)
    {
        setValue(LocationEntityEnum.city,val);
    }

    public String getState()
    {
        return getValue(LocationEntityEnum.state);
    }

    public void setState(String val)
    {
        setValue(LocationEntityEnum.state,val);
    }

    public String getZipCode()
    {
        return getValue(LocationEntityEnum.zip);
    }

    public void setZipCode(String val)
    {
        setValue(LocationEntityEnum.zip,val);
    }

    public boolean getDeleted()
    {
        // Passes false as the default for the deleted flag.
        return getBooleValue(LocationEntityEnum.deleted,false);
    }

    public void setDeleted(boolean val)
    {
        setValue(LocationEntityEnum.deleted,val);
    }

    public String getTimezone()
    {
        return getValue(LocationEntityEnum.timeZone);
    }

    public void setTimezone(String val)
    {
        setValue(LocationEntityEnum.timeZone,val);
    }
}
