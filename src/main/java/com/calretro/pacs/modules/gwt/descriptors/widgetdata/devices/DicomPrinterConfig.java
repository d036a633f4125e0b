package com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices;

import java.io.Serializable;

/**
 * The DICOM printer configuration: the text of the printer configuration file.
 */
public class DicomPrinterConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private String configFile;

    public DicomPrinterConfig() {
    }

    public String getConfigFile() {
        return configFile;
    }

    public void setConfigFile(String configFile) {
        this.configFile = configFile;
    }
}
