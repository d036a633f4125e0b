/*
 * Binds the CorrectionType XML values to these constants, whose names are also their XML text.
 */
package com.calretro.iface.edgesynctypes;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for CorrectionType.
 * 
 */
@XmlType(name = "CorrectionType")
@XmlEnum
public enum CorrectionType {

    AUTO, LATE, MANUAL;

    public String value() {
        return name();
    }

    /**
     * Round-trips with value(), so fromValue(LATE.value()) returns LATE; any other text throws
     * IllegalArgumentException.
     */
    public static CorrectionType fromValue(String v) {
        return valueOf(v);
    }

}
