/*
 * Lists the server info categories a version dashlet can show, pairing each one with a
 * localization key and the rights listed for it. BUILD lists only Developer, while SERVER, MYSQL,
 * COMPONENT and DAPPS each list Admin and Support.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import com.calretro.pacs.modules.gwt.session.right.PacsRight;

/**
 * Enumeration of all the different server info data available
 */
public enum ServerInfoVersionEnum {
    BUILD("MELVILOR_SRVINFO_VERSION_BUILD", new PacsRight[]{PacsRight.Developer}),
    SERVER("MELVILOR_SRVINFO_VERSION_SERVER", new PacsRight[]{PacsRight.Admin, PacsRight.Support}),
    MYSQL("MELVILOR_SRVINFO_MYSQL_INFO", new PacsRight[]{PacsRight.Admin, PacsRight.Support}),
    COMPONENT("MELVILOR_SRVINFO_VERSION_COMPONENTS", new PacsRight[]{PacsRight.Admin, PacsRight.Support}),
    DAPPS("MELVILOR_SRVINFO_VERSION_DAPPS_COMPONENTS", new PacsRight[]{PacsRight.Admin, PacsRight.Support});

    private String localizationKey;
    private PacsRight[] requiredRights;

    /**
     * The rights array is stored as given and getRequiredRights returns that same instance, so
     * anyone holding it shares it with the enum.
     */
    private ServerInfoVersionEnum(String localizationKey, PacsRight[] requiredRight) {
        this.localizationKey = localizationKey;
        this.requiredRights = requiredRight;
    }

    public String getLocalizationKey() {
        return localizationKey;
    }

    public PacsRight[] getRequiredRights() {
        return requiredRights;
    }
}
