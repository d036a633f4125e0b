package com.calretro.pacs.viewer.xml.migrate;

/**
 * Enum of config.xml migration versions. Always add new element to the end of this list without modifying the older element names!
 */
public enum ConfigXmlVersionEnum {
    V1p0;

    /**
     * Gets the enum of the latest version
     * @return the enum of the latest version
     */
    public static ConfigXmlVersionEnum getLatest() {
        // Relies on declaration order: the last constant is the latest version, so reordering or
        // renaming breaks version checks.
        return values()[values().length - 1];
    }
    
}
