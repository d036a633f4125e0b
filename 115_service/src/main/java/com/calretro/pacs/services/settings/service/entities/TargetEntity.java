/*
 * Wraps a DBLDSRecord as a target device row with fields for network address, DICOM AE title,
 * timeouts, category, resource names and workstation id. Most accessors pass a TargetEntityEnum
 * constant to the inherited getValue, getIntValue or setValue. Type and protocol are stored as
 * code strings and converted to and from their enums on each access. The shared MANAGER creates
 * blank records for new entities and builds entities from loaded rows.
 */
package com.calretro.pacs.services.settings.service.entities;

import com.calretro.pacs.entities.DVCLEntity;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceProtocols;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.services.settings.service.entitymanagers.TargetEntityManager;

import mellevex.layout.datasource.DBLDSRecord;

public class TargetEntity extends DVCLEntity<TargetEntityEnum> {

    /**
     * One static manager serves every TargetEntity, both for new-record creation and for the
     * queries in TargetEntityManager.
     */
    public static final TargetEntityManager MANAGER = new TargetEntityManager();

    /**
     * Starts from a new record supplied by MANAGER.createNewRecord() instead of a loaded row.
     */
    public TargetEntity() {
        this(MANAGER.createNewRecord());
    }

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
        return getIntValue(TargetEntityEnum.port);
    }

    public void setPort(Integer val) {
        setValue(TargetEntityEnum.port, val);
    }

    public String getAe() {
        return getValue(TargetEntityEnum.ae);
    }

    public void setAe(String val) {
        setValue(TargetEntityEnum.ae, val);
    }

    /**
     * The column holds DeviceType's code string, and DeviceType.getByCodeStr maps it back to an
     * enum on every read.
     */
    public DeviceType getType() {
        return DeviceType.getByCodeStr(getValue(TargetEntityEnum.type));
    }

    /**
     * val is dereferenced directly, so passing null throws NullPointerException before anything is
     * written.
     */
    public void setType(DeviceType val) {
        setValue(TargetEntityEnum.type, val.getCodeStr());
    }

    /**
     * The column holds the value of DeviceProtocols.getCode, and DeviceProtocols.getByCode maps it
     * back to an enum on read.
     */
    public DeviceProtocols getProtocol() {
        return DeviceProtocols.getByCode(getValue(TargetEntityEnum.protocol));
    }

    /**
     * Like setType, a null val throws NullPointerException.
     */
    public void setProtocol(DeviceProtocols val) {
        setValue(TargetEntityEnum.protocol, val.getCode());
    }

    public Integer getRecvTo() {
        return getIntValue(TargetEntityEnum.recvTo);
    }

    public void setRecvTo(Integer val) {
        setValue(TargetEntityEnum.recvTo, val);
    }

    public Integer getSendTo() {
        return getIntValue(TargetEntityEnum.sendTo);
    }

    public void setSendTo(Integer val) {
        setValue(TargetEntityEnum.sendTo, val);
    }

    public Integer getCategoryId() {
        return getIntValue(TargetEntityEnum.categoryId);
    }

    public void setCategoryId(Integer val) {
        setValue(TargetEntityEnum.categoryId, val);
    }

    public String getResourceNo() {
        return getValue(TargetEntityEnum.resourceNo);
    }

    public void setResourceNo(String val) {
        setValue(TargetEntityEnum.resourceNo, val);
    }

    public String getResourceDicom() {
        return getValue(TargetEntityEnum.resourceDicom);
    }

    public void setResourceDicom(String val) {
        setValue(TargetEntityEnum.resourceDicom, val);
    }

    public String getResourceHttp() {
        return getValue(TargetEntityEnum.resourceHttp);
    }

    public void setResourceHttp(String val) {
        setValue(TargetEntityEnum.resourceHttp, val);
    }

    public String getResourceReg() {
        return getValue(TargetEntityEnum.resourceReg);
    }

    public void setResourceReg(String val) {
        setValue(TargetEntityEnum.resourceReg, val);
    }

    public String getResourceDbAsReg() {
        return getValue(TargetEntityEnum.resourceDbAsReg);
    }

    public void setResourceDbAsReg(String val) {
        setValue(TargetEntityEnum.resourceDbAsReg, val);
    }

    /**
     * For viewers, TargetEntityManager.moveViewerAEtoWSID fills this column from ae, and
     * isWsidExists matches ids against it as a prefix.
     */
    public String getWorkstationId() {
        return getValue(TargetEntityEnum.workstationid);
    }

    public void setWorkstationId(String val) {
        setValue(TargetEntityEnum.workstationid, val);
    }


}
