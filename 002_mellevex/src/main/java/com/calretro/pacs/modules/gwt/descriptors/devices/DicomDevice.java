/*
 * Holds the settings of a DICOM device on top of BaseServiceDevice: AE title, integer values keyed
 * by DicomResourceType, a DicomConfig, supported SOP classes, inbound and outbound mapping
 * strings, redirect settings and inbound and outbound relpri values. The public constructor takes
 * the DeviceType, so one class serves several device types. It starts the config, resource map and
 * SOP class list as new empty objects, so callers can fill them without null checks. Everything
 * else is reached through plain accessors.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DicomDevice extends BaseServiceDevice {

    private static final long serialVersionUID = 1L;

    protected Integer recvTo;
    protected Integer sendTo;
    /**
     * The getter returns this same map, so entries a caller adds change the device directly. The
     * setter replaces the map and may leave it null.
     */
    protected Map<DicomResourceType, Integer> resources;
    protected String aeTitle;
    protected DicomConfig dicomConf; 
    /**
     * Shared by reference in the same way as resources: getSopClasses hands out the stored list
     * itself.
     */
    protected List<DeviceSopClass> sopClasses; 
    protected String drcMapping;
    protected String redirUrl;
    protected String redirProt;
    protected String restOfConfig;
    protected String m_QRFilter;
    protected String drcMappingOut;
    /**
     * Both relpri values are boxed and stay null until set.
     */
    protected Integer relpriInbound;
    protected Integer relpriOutbound;
    /**
     * Starts false and can only be switched on: setIgnoreAEConflict takes no argument, and nothing
     * in this class resets the flag.
     */
    protected boolean optionIgnoreAEConflict;
    
    /**
     * Not called anywhere in this class, hence the suppressed warning. It builds a device of type
     * DICOM through the public constructor.
     */
    @SuppressWarnings("unused")
    private DicomDevice(){
        this(DeviceType.DICOM);
    }
    
    public DicomDevice(DeviceType type) {
        super(type);
        this.dicomConf = new DicomConfig();
        this.resources = new HashMap<DicomResourceType, Integer>();
        this.sopClasses = new ArrayList<DeviceSopClass>();
        
        this.optionIgnoreAEConflict = false;
    }

    public int test() {
        return 0;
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

    public DicomConfig getDicomConf() {
        return dicomConf;
    }

    public void setDicomConf(DicomConfig dicomConf) {
        this.dicomConf = dicomConf;
    }

    public List<DeviceSopClass> getSopClasses() {
        return sopClasses;
    }

    public void setSopClasses(List<DeviceSopClass> sopClasses) {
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

    public String getQRFilter() {
		return m_QRFilter;
	}

	public void setQRFilter(String qRFilter) {
		this.m_QRFilter = qRFilter;
	}
	
	public void setIgnoreAEConflict() {
		this.optionIgnoreAEConflict = true;
	}
	
	public boolean isIgnoreAEConflict() {
		return this.optionIgnoreAEConflict;
	}

	public String getDrcMappingOut() {
		return drcMappingOut;
	}

	public void setDrcMappingOut(String drcMappingOut) {
		this.drcMappingOut = drcMappingOut;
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
	
}
