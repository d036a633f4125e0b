package com.calretro.pacs.modules.gwt.descriptors.usermanager.xml;

import java.io.Serializable;

/**
 * One report file of an exported user or group: the file name and the report text.
 */
public class ReportXmlData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String fileName;
    private String report;

    public ReportXmlData() {
    }

    public ReportXmlData(String fileName, String report) {
        this.fileName = fileName;
        this.report = report;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getReport() {
        return report;
    }

    public void setReport(String report) {
        this.report = report;
    }
}
