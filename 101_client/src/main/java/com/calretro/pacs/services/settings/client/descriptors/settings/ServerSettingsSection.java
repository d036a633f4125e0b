package com.calretro.pacs.services.settings.client.descriptors.settings;

/**
 * Section of server settings. Marks settings by section for easier representation
 */
public class ServerSettingsSection {
    // Settings that belong to webserver
    public static final String WEBSERVER = "webserver";
    // System-related settings
    public static final String SYSTEM = "system";
    // DICOM-related settings
    public static final String DICOM = "dicom";
    // Setting about disk
    public static final String DISK = "disk";
    // Product-related settings
    public static final String PRODUCT = "product";
    // Setting about plugins
    public static final String PLUGINS = "plugins";
    // Report settings
    public static final String REPORT = "report";
    // Prior studies related
    public static final String PRIORS = "priors";
    // States of studies
    public static final String STATE = "state";
    // HL7 messaging
    public static final String HL7 = "hl7";
    // Tasks-executing server settings
    public static final String TASKS = "tasks";
    //Institution details
    public static final String INSTITUTION = "institution";

    /**
     * Section values are lowercase, while ServerInfoSection uses uppercase. So DISK and PLUGINS
     * here ("disk", "plugins") never equal ServerInfoSection.DISK or PLUGINS.
     */
    public static final String FILTEREDLIST = "filteredlist";

    //Security Settings
    public static final String SECURITY = "security";
    //Timeout Settings
    public static final String TIMEOUTS = "timer";

    public static final String LOCALIP = "localip";

    public static final String STUDYOP = "studyop";

    public static final String PERSONNAME = "personname";

    /**
     * Compile-time constants, so changed values reach other classes only after they are
     * recompiled.
     */
    public static final String DATAFORMATS = "dataformats";
    public static final String DATETIME = "datetime";
    public static final String CURRENCY = "currency";

    public static final String DEMOGRAPHIC = "demographic";

    public static final String SCAN = "scan";

    public static final String SITE = "site";

    public static final String LOG = "log";

    public static final String USER = "user";

    public static final String LOCATION = "location";

    /**
     * A separate section from STATE: the values "states" and "state" differ only by the final s.
     */
    public static final String STATES = "states";
}
