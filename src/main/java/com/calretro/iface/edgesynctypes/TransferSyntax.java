package com.calretro.iface.edgesynctypes;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TransferSyntax.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="TransferSyntax"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="SCUDefined"/&gt;
 *     &lt;enumeration value="PreferBigEndianExplicit"/&gt;
 *     &lt;enumeration value="PreferLittleEndianExplicit"/&gt;
 *     &lt;enumeration value="PreferLittleEndianImplicit"/&gt;
 *     &lt;enumeration value="OnlyBigEndianExplicit"/&gt;
 *     &lt;enumeration value="OnlyLittleEndianExplicit"/&gt;
 *     &lt;enumeration value="OnlyLittleEndianImplicit"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 * 
 */
@XmlType(name = "TransferSyntax")
@XmlEnum
public enum TransferSyntax {

    /**
     * The constant names are the exact XML strings, including mixed case, so they must not be
     * renamed to Java style.
     */
    SCUDefined,
    PreferBigEndianExplicit,
    PreferLittleEndianExplicit,
    PreferLittleEndianImplicit,
    OnlyBigEndianExplicit,
    OnlyLittleEndianExplicit,
    OnlyLittleEndianImplicit;

    /**
     * The wire value is name(), so the XML text changes whenever a constant is renamed.
     */
    public String value() {
        return name();
    }

    /**
     * Lookup is exact and case-sensitive. An unknown string throws IllegalArgumentException, and
     * null throws NullPointerException.
     */
    public static TransferSyntax fromValue(String v) {
        return valueOf(v);
    }

}
