/*
 * Lists the delete modes a DeleteStudy request can ask for. value and fromValue use the constant
 * names unchanged, so fromValue throws on any other text.
 */
package com.calretro.iface.wormhole;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "DeleteOper")
@XmlEnum
public enum DeleteOper {

    REGULAR,
    INVALIDATE,
    OBSOLETE,
    NUKE;

    public String value() {
        return name();
    }

    public static DeleteOper fromValue( String v ) {
        return valueOf( v );
    }

}
