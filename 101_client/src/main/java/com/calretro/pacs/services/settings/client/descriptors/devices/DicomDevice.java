/*
 * Holds the editable settings of one DICOM device on top of the shared BaseDevice data, as plain
 * fields reached through getters and setters. The constructor creates empty services, resources
 * and config holders so callers can fill them in place. Other fields start null until set.
 * getValuesForLog extends the base class's log text with five per-kind limits read from the
 * resources map.
 */
package com.calretro.pacs.services.settings.client.descriptors.devices;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DicomDevice extends BaseDevice implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String applicationId;
    protected String facilityId;
    /**
     * recvTo and sendTo are boxed, so either may be null, unlike an int.
     */
    protected Integer recvTo;   
    protected Integer sendTo;
    /**
     * Keyed by DicomResourceType. A kind with no entry reads back as null, which getValuesForLog
     * passes on to transformForLog.
     */
    protected Map<DicomResourceType, Integer> resources;
    protected String aeTitle;
    protected Set<DicomService> services;
    protected DicomConfig dicomConf;
    /**
     * Not created by the constructor, so it stays null until setSopClasses is called.
     */
    protected List<String> sopClasses;
    protected String drcMapping;
    protected String redirUrl;
    protected String redirProt;
    protected String restOfConfig;
    
    /**
     * The no-argument form fixes the type to DeviceType.Dicom and, being private, is callable only
     * from inside this class.
     */
    private DicomDevice() {
        this(DeviceType.Dicom);
    }
    
    public DicomDevice(DeviceType type) {
        super(type);
        // Created here, so getServices, getResources and getDicomConf return non-null objects
        // until a setter replaces them.
        services = new HashSet<DicomService>();
        dicomConf = new DicomConfig();
        resources = new HashMap<DicomResourceType, Integer>();
    }

    public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getFacilityId() {
		return facilityId;
	}

	public void setFacilityId(String facilityId) {
		this.facilityId = facilityId;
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

	/**
	 * Returns the live map rather than a copy, so entries a caller puts here change this device
	 * and its log text.
	 */
	public Map<DicomResourceType, Integer> getResources() {
		return resources;
	}

	public void setResources(Map<DicomResourceType, Integer> resources) {
		this.resources = resources;
	}

	public String getAeTitle() {
		return aeTitle;
	}

	public void setAeTitle(String aeTitle) {
		this.aeTitle = aeTitle;
	}

	public Set<DicomService> getServices() {
		return services;
	}

	public void setServices(Set<DicomService> services) {
		this.services = services;
	}

	public DicomConfig getDicomConf() {
		return dicomConf;
	}

	public void setDicomConf(DicomConfig dicomConf) {
		this.dicomConf = dicomConf;
	}

	public List<String> getSopClasses() {
		return sopClasses;
	}

	public void setSopClasses(List<String> sopClasses) {
		this.sopClasses = sopClasses;
	}

	public String getDrcMapping() {
		return drcMapping;
	}

	public void setDrcMapping(String drcMapping) {
		this.drcMapping = drcMapping;
	}

	public String getRedirUrl() {
		return redirUrl;
	}

	public void setRedirUrl(String redirUrl) {
		this.redirUrl = redirUrl;
	}
	
	public String getRedirProt() {
		return redirProt;
	}

	public void setRedirProt(String redirProt) {
		this.redirProt = redirProt;
	}

	public String getRestOfConfig() {
		return restOfConfig;
	}

	public void setRestOfConfig(String restOfConfig) {
		this.restOfConfig = restOfConfig;
	}

    /**
     * Needs resources to be non-null. Each limit is looked up by its kind: a map holding only
     * RESOURCE_DICOM to 4 hands transformForLog 4 for DICOM Out and null for the other four.
     */
    public String getValuesForLog() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.getValuesForLog());
        sb.append(", Task Limits Maximum=" + transformForLog(resources.get(DicomResourceType.RESOURCE_NO)));
        sb.append(", Task Limits DICOM Out=" + transformForLog(resources.get(DicomResourceType.RESOURCE_DICOM)));
        sb.append(", Task Limits HTTP Out=" + transformForLog(resources.get(DicomResourceType.RESOURCE_HTTP)));
        sb.append(", Task Limits Store Data In=" + transformForLog(resources.get(DicomResourceType.RESOURCE_REG)));
        sb.append(", Task Limits Registration=" + transformForLog(resources.get(DicomResourceType.RESOURCE_DBREG)));
        return sb.toString();
    }

}
