/*
 * Binds the DeviceProtocols XML values to these constants by their exact names.
 */
package com.calretro.iface.edgesynctypes;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for DeviceProtocols.
 * 
 */
@XmlType(name = "DeviceProtocols")
@XmlEnum
public enum DeviceProtocols {

    TCP, TLS;

    public String value() {
        return name();
    }

    /**
     * Case-sensitive lookup, so "tls" throws IllegalArgumentException and null throws
     * NullPointerException.
     */
    public static DeviceProtocols fromValue(String v) {
        return valueOf(v);
    }

}
