/*
 * Binds the MigrationMode XML values to these three constants, each carried as its exact name.
 */
package com.calretro.iface.edgesynctypes;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for MigrationMode.
 * 
 */
@XmlType(name = "MigrationMode")
@XmlEnum
public enum MigrationMode {

    FULL, PROCESS_ONLY, NONE;

    public String value() {
        return name();
    }

    /**
     * The underscore is part of the name, so "PROCESS_ONLY" matches and "PROCESSONLY" throws
     * IllegalArgumentException.
     */
    public static MigrationMode fromValue(String v) {
        return valueOf(v);
    }

}
