package com.calretro.iface.mctypes;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for MediaStatus.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="MediaStatus">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="IN-PROGRESS"/>
 *     &lt;enumeration value="ERROR"/>
 *     &lt;enumeration value="DONE"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "MediaStatus")
@XmlEnum
public enum MediaStatus {

    /**
     * The Java name uses an underscore, but the XML value is "IN-PROGRESS". So
     * valueOf("IN-PROGRESS") fails; use fromValue instead.
     */
    @XmlEnumValue("IN-PROGRESS")
    IN_PROGRESS("IN-PROGRESS"),
    ERROR("ERROR"),
    DONE("DONE");
    private final String value;

    MediaStatus(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches the XML value exactly and is case-sensitive. An unknown value throws
     * IllegalArgumentException, and null throws too, since equals(null) never matches.
     */
    public static MediaStatus fromValue(String v) {
        for (MediaStatus c: MediaStatus.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
