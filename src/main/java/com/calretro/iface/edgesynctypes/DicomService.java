/*
 * Binds the DicomService XML values to these mixed-case constants by exact name.
 */
package com.calretro.iface.edgesynctypes;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for DicomService.
 * 
 */
@XmlType(name = "DicomService")
@XmlEnum
public enum DicomService {

    AGet, ARtv, AFwd, UnEd, Sync, StrU, StrP, QR_U, QR_P, MWLU, MWLP, ComU, MPPS;

    public String value() {
        return name();
    }

    /**
     * Case matters: "AGet" and "QR_U" match, while "aget" or "QRU" throw IllegalArgumentException.
     */
    public static DicomService fromValue(String v) {
        return valueOf(v);
    }

}
