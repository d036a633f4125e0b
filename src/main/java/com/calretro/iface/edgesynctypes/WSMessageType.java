package com.calretro.iface.edgesynctypes;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for WSMessageType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="WSMessageType"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="Delete"/&gt;
 *     &lt;enumeration value="Order"/&gt;
 *     &lt;enumeration value="PriorRelevancy"/&gt;
 *     &lt;enumeration value="Report"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 * 
 */
@XmlType(name = "WSMessageType")
@XmlEnum
public enum WSMessageType {

    /**
     * The mixed-case names are the XML values, so renaming a constant breaks existing messages.
     */
    Delete,
    Order,
    PriorRelevancy,
    Report;

    /**
     * The wire text is name(), for example "PriorRelevancy".
     */
    public String value() {
        return name();
    }

    /**
     * The lookup is exact and case-sensitive, so "delete" throws IllegalArgumentException.
     */
    public static WSMessageType fromValue(String v) {
        return valueOf(v);
    }

}
