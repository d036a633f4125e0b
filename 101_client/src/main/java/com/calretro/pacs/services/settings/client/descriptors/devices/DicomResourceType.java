/*
 * Lists the five kinds of per-device task limit and maps each to a localized title through the
 * shared Messages instance.
 */
package com.calretro.pacs.services.settings.client.descriptors.devices;

import com.calretro.pacs.modules.gwt.localize.client.Messages;

public enum DicomResourceType  {
    RESOURCE_NO,
    RESOURCE_DICOM,
    RESOURCE_HTTP,
    RESOURCE_REG,
    RESOURCE_DBREG;
    
    
    /**
     * Picks the Messages entry for this constant. The starting value "unknown" is kept only for a
     * constant with no case, and every constant declared here has one.
     */
    public String getTitle() {
        String ret = "unknown";
        switch(this) {
            case RESOURCE_DBREG:
                ret = Messages.INSTANCE.MELVILOR_EDITDEVICE_MAX_CONNECTIONS_DBASEREG();
                break;
            case RESOURCE_DICOM:
                ret = Messages.INSTANCE.MELVILOR_EDITDEVICE_MAX_CONNECTIONS_DICOM();
                break;
            case RESOURCE_HTTP:
                ret = Messages.INSTANCE.MELVILOR_EDITDEVICE_MAX_CONNECTIONS_HTTP();
                break;
            case RESOURCE_NO:
                ret = Messages.INSTANCE.MELVILOR_EDITDEVICE_MAX_CONNECTIONS();
                break;
            case RESOURCE_REG:
                ret = Messages.INSTANCE.MELVILOR_EDITDEVICE_MAX_CONNECTIONS_REG();
                break;
        } 
        return ret;
    }
}
