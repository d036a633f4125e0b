/*
 * Binds the DeviceType XML values to these thirteen constants, each written in XML as its exact
 * name.
 */
package com.calretro.iface.edgesynctypes;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for DeviceType.
 * 
 */
@XmlType(name = "DeviceType")
@XmlEnum
public enum DeviceType {

    BACKUP_SOURCE, BACKUP_TARGET, CHILD, DICOM, ORIGIN, MEDIA_CREATOR, MEDIA_PACS, PARENT, REPLICA, VIEWER, WEB_SERVICE, CLOUD, UNKNOWN;

    public String value() {
        return name();
    }

    /**
     * Unmatched text throws IllegalArgumentException rather than falling back to UNKNOWN, and null
     * throws NullPointerException.
     */
    public static DeviceType fromValue(String v) {
        return valueOf(v);
    }

}
