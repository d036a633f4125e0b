/*
 * Carries one device target row as a mutable bean keyed by a string id, with nineteen fields that
 * line up one to one with TargetEntityEnum's columns. Type and protocol are held as DeviceType and
 * DeviceProtocols values, and the manager converts them to code strings. Numbers are boxed
 * Integers. The class has only the implicit no-arg constructor, so instances are filled by
 * setters.
 */
package com.calretro.pacs.services.settings.service.entities;

import com.calretro.pacs.entities.BaseEntityId;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceProtocols;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;

public class TargetEntity extends BaseEntityId<String> {
    private String id;
    private String host;
    private String hostname;
    /**
     * The row mapper fills this with getInt, so a NULL port column arrives as 0, not null.
     */
    private Integer port;
    private String ae;
    /**
     * The column holds the type's code string. The manager reads it with getByCodeStr, writes it
     * with getCodeStr, and writes SQL NULL when this field is null.
     */
    private DeviceType type;
    /**
     * Converted through DeviceProtocols.getByCode and getCode, with null written as SQL NULL.
     */
    private DeviceProtocols protocol;
    /**
     * recvTo, sendTo and categoryId are read and written through the base getInteger and
     * setInteger helpers instead of getInt and setInt.
     */
    private Integer recvTo;
    private Integer sendTo;
    private Integer categoryId;
    private String resourceNo;
    private String resourceDicom;
    private String resourceHttp;
    private String resourceReg;
    private String resourceDbAsReg;
    /**
     * The field name is capitalised, but the accessors are getWorkstationId and setWorkstationId,
     * so bean tools see the property workstationId.
     */
    private String WorkstationId;
    /**
     * Read with getInt like port, so a NULL column arrives as 0.
     */
    private Integer relpriInbound;
    private Integer relpriOutbound;
    private String note;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    /**
     * moveViewerAEtoWSID blanks this column for VIEWER rows after copying it into the workstation
     * id.
     */
    public String getAe() {
        return ae;
    }

    public void setAe(String ae) {
        this.ae = ae;
    }

    public DeviceType getType() {
        return type;
    }

    public void setType(DeviceType type) {
        this.type = type;
    }

    public DeviceProtocols getProtocol() {
        return protocol;
    }

    public void setProtocol(DeviceProtocols protocol) {
        this.protocol = protocol;
    }

    public Integer getRecvTo() {
        return recvTo;
    }

    public void setRecvTo(Integer recvTo) {
        this.recvTo = recvTo;
    }

    public Integer getSendTo() {
        return sendTo;
    }

    public void setSendTo(Integer sendTo) {
        this.sendTo = sendTo;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public String getResourceNo() {
        return resourceNo;
    }

    public void setResourceNo(String resourceNo) {
        this.resourceNo = resourceNo;
    }

    public String getResourceDicom() {
        return resourceDicom;
    }

    public void setResourceDicom(String resourceDicom) {
        this.resourceDicom = resourceDicom;
    }

    public String getResourceHttp() {
        return resourceHttp;
    }

    public void setResourceHttp(String resourceHttp) {
        this.resourceHttp = resourceHttp;
    }

    public String getResourceReg() {
        return resourceReg;
    }

    public void setResourceReg(String resourceReg) {
        this.resourceReg = resourceReg;
    }

    public String getResourceDbAsReg() {
        return resourceDbAsReg;
    }

    public void setResourceDbAsReg(String resourceDbAsReg) {
        this.resourceDbAsReg = resourceDbAsReg;
    }

    public String getWorkstationId() {
        return WorkstationId;
    }

    public void setWorkstationId(String workstationId) {
        this.WorkstationId = workstationId;
    }

    public Integer getRelpriInbound() {
        return relpriInbound;
    }

    public void setRelpriInbound(Integer relpriInbound) {
        this.relpriInbound = relpriInbound;
    }

    public Integer getRelpriOutbound() {
        return relpriOutbound;
    }

    public void setRelpriOutbound(Integer relpriOutbound) {
        this.relpriOutbound = relpriOutbound;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
