package com.calretro.iface.edgesynctypes;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for WSEventType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="WSEventType"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="STUDY_ACQUISITION"/&gt;
 *     &lt;enumeration value="STUDY_STATUS"/&gt;
 *     &lt;enumeration value="STUDY_CORRECTED"/&gt;
 *     &lt;enumeration value="STUDY_DERIVED"/&gt;
 *     &lt;enumeration value="STUDY_DELETED"/&gt;
 *     &lt;enumeration value="REPORT_ACQUISITION"/&gt;
 *     &lt;enumeration value="STUDY_UPDATE"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 * 
 */
@XmlType(name = "WSEventType")
@XmlEnum
public enum WSEventType {

    /**
     * These names are the XML strings for eventType, so their spelling is part of the wire
     * contract.
     */
    STUDY_ACQUISITION,
    STUDY_STATUS,
    STUDY_CORRECTED,
    STUDY_DERIVED,
    STUDY_DELETED,
    REPORT_ACQUISITION,
    STUDY_UPDATE;

    /**
     * The serialized value is the constant name itself.
     */
    public String value() {
        return name();
    }

    /**
     * Throws IllegalArgumentException on unknown or differently cased text, and
     * NullPointerException on null.
     */
    public static WSEventType fromValue(String v) {
        return valueOf(v);
    }

}
