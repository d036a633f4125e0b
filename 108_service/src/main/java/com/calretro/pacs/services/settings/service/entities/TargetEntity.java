/*
 * Carries one target device row: host, hostname and port, the ae value, a DeviceType and a
 * DeviceProtocols, category and resource fields, and a workstation id. TargetEntityEnum lists one
 * column per field here, and its workstationid constant stands for WorkstationId. Every number is
 * a boxed Integer, so a missing value can be held as null rather than zero. No setter checks its
 * input.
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
	 * Integer rather than int, so a caller that unboxes a null port into an int gets a
	 * NullPointerException.
	 */
	private Integer port;
	private String ae;
	private DeviceType type;
	private DeviceProtocols protocol;
	private Integer recvTo;
	private Integer sendTo;
	/**
	 * Integer, the same id type that DeviceCategoryEntityManager uses for device categories.
	 */
	private Integer categoryId;
	private String resourceNo;
	private String resourceDicom;
	private String resourceHttp;
	private String resourceReg;
	private String resourceDbAsReg;
	/**
	 * Capitalized, unlike the other fields; the getter and setter still use the workstationId
	 * spelling.
	 */
	private String WorkstationId;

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

	public String getAe() {
		return ae;
	}

	public void setAe(String ae) {
		this.ae = ae;
	}

	/**
	 * The enum object is held directly, not a column string.
	 */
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

	/**
	 * No this prefix is needed, because the parameter name differs from the field only in case.
	 */
	public void setWorkstationId(String workstationId) {
		WorkstationId = workstationId;
	}
}
