/*
 * Wraps one data-source record of the target table as a typed entity: each accessor pairs a field
 * with its TargetEntityEnum column and delegates to the base class getValue or setValue. Numeric
 * columns come back as Integer objects, while device type and protocol are stored as code strings
 * and converted to and from their descriptor types inside the accessors. New instances get a blank
 * record from the shared static manager.
 */
package com.calretro.pacs.services.settings.service.entities;

import com.calretro.pacs.entities.DVCLEntity;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceProtocols;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.services.settings.service.entitymanagers.TargetEntityManager;

import mellevex.layout.datasource.DBLDSRecord;

public class TargetEntity extends DVCLEntity<TargetEntityEnum> {

    /**
     * A single manager shared by all instances; the no-argument constructor depends on it to
     * produce blank records.
     */
    public static final TargetEntityManager MANAGER = new TargetEntityManager();

    /**
     * Creates an entity backed by a new record from MANAGER, for a target that has no row yet.
     */
    public TargetEntity() {
        this(MANAGER.createNewRecord());
    }

    /**
     * Wraps an existing record, such as one read from the data source.
     */
    public TargetEntity(DBLDSRecord rec) {
        super(rec);
    }



    public String getId() {
        return getValue(TargetEntityEnum.id);
    }

    public void setId(String val) {
        setValue(TargetEntityEnum.id, val);
    }

    public String getHost() {
        return getValue(TargetEntityEnum.host);
    }

    public void setHost(String val) {
        setValue(TargetEntityEnum.host, val);
    }

    public String getHostname() {
        return getValue(TargetEntityEnum.hostname);
    }

    public void setHostname(String val) {
        setValue(TargetEntityEnum.hostname, val);
    }

    public Integer getPort() {
        return getIntObjValue(TargetEntityEnum.port);
    }

    public void setPort(Integer val) {
        setValue(TargetEntityEnum.port, val);
    }

    public String getAe() { return getValue(TargetEntityEnum.ae); }

    public void setAe(String val) { setValue(TargetEntityEnum.ae, val); }

    /**
     * Reads the raw code string and maps it to a DeviceType through getByCodeStr; setType writes
     * the inverse through getCodeStr.
     */
    public DeviceType getType() { return DeviceType.getByCodeStr(getValue(TargetEntityEnum.type)); }

    /**
     * val must not be null, since its code string is read before storing.
     */
    public void setType(DeviceType val) { setValue(TargetEntityEnum.type, val.getCodeStr()); }

    /**
     * Protocol is stored as its code and decoded with DeviceProtocols.getByCode, mirroring
     * setProtocol.
     */
    public DeviceProtocols getProtocol() { return DeviceProtocols.getByCode(getValue(TargetEntityEnum.protocol)); }

    /**
     * As with setType, a null protocol cannot be passed here because getCode is called on it.
     */
    public void setProtocol(DeviceProtocols val) { setValue(TargetEntityEnum.protocol, val.getCode()); }

    public Integer getRecvTo() { return getIntObjValue(TargetEntityEnum.recvTo); }

    public void setRecvTo(Integer val) { setValue(TargetEntityEnum.recvTo, val); }

    public Integer getSendTo() { return getIntObjValue(TargetEntityEnum.sendTo); }

    public void setSendTo(Integer val) { setValue(TargetEntityEnum.sendTo, val); }

    public Integer getCategoryId() { return getIntObjValue(TargetEntityEnum.categoryId); }

    public void setCategoryId(Integer val) { setValue(TargetEntityEnum.categoryId, val); }

    public String getResourceNo() { return getValue(TargetEntityEnum.resourceNo); }

    public void setResourceNo(String val) { setValue(TargetEntityEnum.resourceNo, val); }

    public String getResourceDicom() { return getValue(TargetEntityEnum.resourceDicom); }

    public void setResourceDicom(String val) { setValue(TargetEntityEnum.resourceDicom, val); }

    public String getResourceHttp() { return getValue(TargetEntityEnum.resourceHttp); }

    public void setResourceHttp(String val) { setValue(TargetEntityEnum.resourceHttp, val); }

    public String getResourceReg() { return getValue(TargetEntityEnum.resourceReg); }

    public void setResourceReg(String val) { setValue(TargetEntityEnum.resourceReg, val); }

    public String getResourceDbAsReg() { return getValue(TargetEntityEnum.resourceDbAsReg); }

    public void setResourceDbAsReg(String val) { setValue(TargetEntityEnum.resourceDbAsReg, val); }

    public String getWorkstationId() { return getValue(TargetEntityEnum.workstationid); }

    public void setWorkstationId(String val) { setValue(TargetEntityEnum.workstationid, val); }









}
