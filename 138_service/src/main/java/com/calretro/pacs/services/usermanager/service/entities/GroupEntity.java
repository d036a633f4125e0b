/*
 * Mutable holder for one group's settings: an id, two rights strings, a version number, a default
 * start page, a timezone and two enumerated settings. The class has no logic, and every field
 * starts as null except version, which starts as 0.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import mellevex.types.enumeration.IMTypebv;
import mellevex.types.enumeration.IMTypeyd;

public class GroupEntity
{
    private String id;
    private String rights;
    private String hardRights;
    /**
     * A plain int, so a new instance reports 0 until setVersion is called.
     */
    private int version;
    private String defaultStartPage;
    /**
     * Uses the same IMTypeyd enumeration that AccessEntityManager reads from a user's
     * USERLOCNEEDED column, so group and user values share one type.
     */
    private IMTypeyd.Value locationNeeded;
    private IMTypebv.Value reportEdit;
    private String timezone;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getRights()
    {
        return rights;
    }

    public void setRights(String rights)
    {
        this.rights = rights;
    }

    public String getHardRights()
    {
        return hardRights;
    }

    public void setHardRights(String hardRights)
    {
        this.hardRights = hardRights;
    }

    public int getVersion()
    {
        return version;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }

    public String getDefaultStartPage()
    {
        return defaultStartPage;
    }

    public void setDefaultStartPage(String defaultStartPage)
    {
        this.defaultStartPage = defaultStartPage;
    }

    public IMTypeyd.Value getLocationNeeded()
    {
        return locationNeeded;
    }

    public void setLocationNeeded(IMTypeyd.Value locationNeeded)
    {
        this.locationNeeded = locationNeeded;
    }

    public IMTypebv.Value getReportEdit()
    {
        return reportEdit;
    }

    public String getTimezone()
    {
        return timezone;
    }

    public void setTimezone(String timezone)
    {
        this.timezone = timezone;
    }
}
