/*
 * Holds one row of the target table as a plain mutable bean: seventeen fields, each with a getter
 * and setter, whose names match the seventeen TargetEntityEnum constants that resolve the real
 * column names. TargetEntityManager fills instances from query rows in fillInEntity. It reads them
 * back field by field to build its UPDATE and INSERT statements, so adding a field here also needs
 * a matching enum constant and changes in those methods. The setters do no checking; any value,
 * null included, is stored as given.
 */
package com.calretro.pacs.services.settings.service.entities;

import com.calretro.pacs.services.settings.client.descriptors.devices.DeviceProtocols;
import com.calretro.pacs.services.settings.client.descriptors.devices.DeviceType;

public class TargetEntity extends BaseEntity<String>
{

    /**
     * Key column: updateEntity matches rows on it and never changes it, and insertEntity writes it
     * as given, so the caller must supply it.
     */
    private String id;
    private String host;
    private String hostname;
    /**
     * Loaded with ResultSet.getInt, so a NULL column arrives here as 0 rather than null;
     * updateEntity unboxes it, so it must be non-null when saving.
     */
    private Integer port;
    private String ae;
    private String applicationId;
    private String facilityId;
    /**
     * Stored in the database as the enum's letter and restored with DeviceType.getByLetter; a null
     * type is written as NULL.
     */
    private DeviceType type;
    /**
     * Stored as the enum's code and restored with DeviceProtocols.getByCode; a null protocol is
     * written as NULL.
     */
    private DeviceProtocols protocol;
    /**
     * This field and the next two are read and written through the manager's getInteger and
     * setInteger helpers rather than the plain int accessors used for port.
     */
    private Integer recvTo;
    private Integer sendTo;
    private Integer categoryId;
    private String resourceNo;
    private String resourceDicom;
    private String resourceHttp;
    private String resourceReg;
    private String resourceDbAsReg;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public String getHostname()
    {
        return hostname;
    }

    public void setHostname(String hostname)
    {
        this.hostname = hostname;
    }

    public Integer getPort()
    {
        return port;
    }

    public void setPort(Integer port)
    {
        this.port = port;
    }

    public String getAe()
    {
        return ae;
    }

    public void setAe(String ae)
    {
        this.ae = ae;
    }

    public String getApplicationId()
    {
        return applicationId;
    }

    public void setApplicationId(String applicationId)
    {
        this.applicationId = applicationId;
    }

    public String getFacilityId()
    {
        return facilityId;
    }

    public void setFacilityId(String facilityId)
    {
        this.facilityId = facilityId;
    }

    public DeviceType getType()
    {
        return type;
    }

    public void setType(DeviceType type)
    {
        this.type = type;
    }

    public DeviceProtocols getProtocol()
    {
        return protocol;
    }

    public void setProtocol(DeviceProtocols protocol)
    {
        this.protocol = protocol;
    }

    public Integer getRecvTo()
    {
        return recvTo;
    }

    public void setRecvTo(Integer recvTo)
    {
        this.recvTo = recvTo;
    }

    public Integer getSendTo()
    {
        return sendTo;
    }

    public void setSendTo(Integer sendTo)
    {
        this.sendTo = sendTo;
    }

    public Integer getCategoryId()
    {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId)
    {
        this.categoryId = categoryId;
    }

    public String getResourceNo()
    {
        return resourceNo;
    }

    public void setResourceNo(String resourceNo)
    {
        this.resourceNo = resourceNo;
    }

    public String getResourceDicom()
    {
        return resourceDicom;
    }

    public void setResourceDicom(String resourceDicom)
    {
        this.resourceDicom = resourceDicom;
    }

    public String getResourceHttp()
    {
        return resourceHttp;
    }

    public void setResourceHttp(String resourceHttp)
    {
        this.resourceHttp = resourceHttp;
    }

    public String getResourceReg()
    {
        return resourceReg;
    }

    public void setResourceReg(String resourceReg)
    {
        this.resourceReg = resourceReg;
    }

    public String getResourceDbAsReg()
    {
        return resourceDbAsReg;
    }

    public void setResourceDbAsReg(String resourceDbAsReg)
    {
        this.resourceDbAsReg = resourceDbAsReg;
    }
}
