/*
 * Binds the DerivationType XML values to these two constants, using each constant's name as its
 * XML text.
 */
package com.calretro.iface.edgesynctypes;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for DerivationType.
 * 
 */
@XmlType(name = "DerivationType")
@XmlEnum
public enum DerivationType {

    MERGE, SPLIT;

    public String value() {
        return name();
    }

    /**
     * Case-sensitive lookup, so "merge" throws IllegalArgumentException and null throws
     * NullPointerException.
     */
    public static DerivationType fromValue(String v) {
        return valueOf(v);
    }

}
