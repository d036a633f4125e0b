/*
 * Binds the AcquisitionType XML values to these constants, where the XML text is each constant's
 * exact name.
 */
package com.calretro.iface.edgesynctypes;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for AcquisitionType.
 * 
 */
@XmlType(name = "AcquisitionType")
@XmlEnum
public enum AcquisitionType {

    ORDER, ACQUIRE, IMPORT, RETRIEVE;

    public String value() {
        return name();
    }

    /**
     * Case-sensitive: unknown text throws IllegalArgumentException, and null throws
     * NullPointerException.
     */
    public static AcquisitionType fromValue(String v) {
        return valueOf(v);
    }

}
