package com.calretro.pacs.toolbox;

import mellevex.imsession.IMEnvBase;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.Helper;

import java.io.File;

public class ExternalApplicationConfig {

    /**
     * Both configuration paths are resolved once, when the class is first loaded.
     */
    private static final DualPropsConfigReader CONF_EXTERNAL_APP = new DualPropsConfigReader(
    IMEnvBase.getEnv("CONF") + "/externalApplications.cfg",
     IMEnvBase.getEnv("CASES_HOME") + "/cfg/externalApplications.cfg");


    private static final String APPLICATION_TYPE = "applicationType";

    private static final String APPLICATION_NAME = "applicationName";

    private static final String APPLICATION_URL = "applicationUrl";

    private static final String APPLICATION_LAUNCH_IN = "applicationLaunchIn";

    private static final String MULTIPLE_STUDIES_ENABLED = "multipleStudiesEnabled";

    private static final String APPLICATION_OPEN_IN = "Open in ";

    /** The XML template (a file under CONF that speech_recognition.cfg lists) of an XML drop application. */
    private static final String XML_DROP_APPLICATION = "xmlDropApplication";

    /** Where the client drops the XML when the user's speech engine names no output file. */
    private static final String XML_DROP_OUTPUT_FILE = "xmlDropOutputFile";

    /**
     * get Id for the property e.g. converts "treeExternalApplication1" to 1
     *
     * @param colId e.g. treeExternalApplication1
     * @return the last character of the column id
     */
    private static char getId(String colId) {
        return colId.charAt(colId.length() - 1);
    }

    public static String getApplicationProperty(String property) {
        return CONF_EXTERNAL_APP.getProperty(property, null);
    }

    public static String getApplicationNamebyColId(String colId) {
        return getApplicationProperty(APPLICATION_NAME + getId(colId));
    }

    public static String applicationOpenIn(String colId) {
        // If no name is configured the result reads "Open in null".
        return APPLICATION_OPEN_IN + getApplicationProperty(APPLICATION_NAME + getId(colId));
    }

    public static String getApplicationURLbyColId(String colId) {
        return getApplicationProperty(APPLICATION_URL + getId(colId));
    }

    public static String getApplicationLaunchInbyColId(String colId) {
        return getApplicationProperty(APPLICATION_LAUNCH_IN + getId(colId));
    }

    public static String getApplicationTypeByColId(String colId) {
        return getApplicationProperty(APPLICATION_TYPE + getId(colId));
    }

    public static String isMultipleStudiesEnabled(String colId) {
        return getApplicationProperty(MULTIPLE_STUDIES_ENABLED + getId(colId));
    }

    /** The XML template of the column's drop application, read from CONF; null when none is set. */
    public static String getXmlData(String colId) {
        String template = getApplicationProperty(XML_DROP_APPLICATION + getId(colId));
        return template == null ? null : Helper.readTextFile(IMEnvBase.getEnv("CONF") + "/" + template);
    }

    public static String getOutputFilePath(String colId) {
        return getApplicationProperty(XML_DROP_OUTPUT_FILE + getId(colId));
    }

    /** The name shown for an XML template, e.g. "dictation" for "templates/dictation.xml". */
    public static String getXmlDropApplicationName(String xmlDropApplication) {
        String name = new File(xmlDropApplication.trim()).getName();
        return name.toLowerCase().endsWith(".xml") ? name.substring(0, name.length() - 4) : name;
    }

}
