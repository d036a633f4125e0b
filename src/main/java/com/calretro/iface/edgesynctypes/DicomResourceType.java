/*
 * Binds the DicomResourceType XML values to these constants, each carried as its full name.
 */
package com.calretro.iface.edgesynctypes;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for DicomResourceType.
 * 
 */
@XmlType(name = "DicomResourceType")
@XmlEnum
public enum DicomResourceType {

    RESOURCE_NO, RESOURCE_DICOM, RESOURCE_HTTP, RESOURCE_REG, RESOURCE_DBREG;

    public String value() {
        return name();
    }

    /**
     * The prefix is part of the name, so "RESOURCE_HTTP" matches but "HTTP" throws
     * IllegalArgumentException.
     */
    public static DicomResourceType fromValue(String v) {
        return valueOf(v);
    }

}
