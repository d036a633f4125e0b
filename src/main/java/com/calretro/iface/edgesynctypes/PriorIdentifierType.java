/*
 * Binds the PriorIdentifierType XML values to these two constants by exact name.
 */
package com.calretro.iface.edgesynctypes;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for PriorIdentifierType.
 * 
 */
@XmlType(name = "PriorIdentifierType")
@XmlEnum
public enum PriorIdentifierType {

    UID, ACCNO_MRN;

    public String value() {
        return name();
    }

    /**
     * "ACCNO_MRN" matches exactly, while any other spelling throws IllegalArgumentException and
     * null throws NullPointerException.
     */
    public static PriorIdentifierType fromValue(String v) {
        return valueOf(v);
    }

}
