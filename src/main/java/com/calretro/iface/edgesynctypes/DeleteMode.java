/*
 * Binds the DeleteMode XML values to these constants by exact, case-sensitive name.
 */
package com.calretro.iface.edgesynctypes;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for DeleteMode.
 * 
 */
@XmlType(name = "DeleteMode")
@XmlEnum
public enum DeleteMode {

    LOCAL, PERMANENT, INVALIDATE;

    public String value() {
        return name();
    }

    /**
     * An unmatched string such as "local" throws IllegalArgumentException, and null throws
     * NullPointerException.
     */
    public static DeleteMode fromValue(String v) {
        return valueOf(v);
    }

}
