/*
 * Holds a device's DICOM settings: whether promiscuous mode may be configured and its current
 * value, an mwCheckFrom and mwCheckTo pair, and two service collections. supportedServices is a
 * List and may repeat entries, while actualServices is a Set, so duplicates collapse there;
 * nothing here checks that the actual services come from the supported list.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices;

import com.calretro.pacs.modules.gwt.descriptors.devices.DicomService;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public class DicomSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Kept apart from promiscuousMode, so setting one leaves the other unchanged.
     */
    private boolean isPromiscuousModeConfigurable;
    private boolean promiscuousMode;
    /**
     * Boxed Integers, so either bound may be null when unset; the setters do not compare the two.
     */
    private Integer mwCheckFrom;
    private Integer mwCheckTo;
    private List<DicomService> supportedServices;
    private Set<DicomService> actualServices;

    public boolean isPromiscuousModeConfigurable() {
        return isPromiscuousModeConfigurable;
    }

    public void setPromiscuousModeConfigurable(boolean isPromiscuousModeConfigurable) {
        this.isPromiscuousModeConfigurable = isPromiscuousModeConfigurable;
    }

    /**
     * Uses get rather than is for this boolean, unlike isPromiscuousModeConfigurable.
     */
    public boolean getPromiscuousMode() {
        return promiscuousMode;
    }

    public void setPromiscuousMode(boolean promiscuousMode) {
        this.promiscuousMode = promiscuousMode;
    }

    public Integer getMwCheckFrom() {
        return mwCheckFrom;
    }

    public void setMwCheckFrom(Integer mwCheckFrom) {
        this.mwCheckFrom = mwCheckFrom;
    }

    public Integer getMwCheckTo() {
        return mwCheckTo;
    }

    public void setMwCheckTo(Integer mwCheckTo) {
        this.mwCheckTo = mwCheckTo;
    }

    public List<DicomService> getSupportedServices() {
        return supportedServices;
    }

    public void setSupportedServices(List<DicomService> supportedServices) {
        this.supportedServices = supportedServices;
    }

    public Set<DicomService> getActualServices() {
        return actualServices;
    }

    public void setActualServices(Set<DicomService> actualServices) {
        this.actualServices = actualServices;
    }
}
