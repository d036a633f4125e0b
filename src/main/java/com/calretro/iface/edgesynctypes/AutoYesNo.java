/*
 * Binds the AutoYesNo XML values to these three constants by their exact names.
 */
package com.calretro.iface.edgesynctypes;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for AutoYesNo.
 * 
 */
@XmlType(name = "AutoYesNo")
@XmlEnum
public enum AutoYesNo {

    AUTO, YES, NO;

    public String value() {
        return name();
    }

    /**
     * Only the upper-case names match, so "yes" throws IllegalArgumentException, and null throws
     * NullPointerException.
     */
    public static AutoYesNo fromValue(String v) {
        return valueOf(v);
    }

}
