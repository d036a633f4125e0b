/*
 * Holds two GenericTable values, one for study data and one for report data, plus a final flag
 * that starts false.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.deleteReport;

import com.calretro.pacs.modules.gwt.datastructure.table.GenericTable;

import java.io.Serializable;

public class DeleteReportData implements Serializable {

	private static final long serialVersionUID = 1L;

	GenericTable studyData;
    GenericTable reportData;

    boolean reportFinal = false;

    public DeleteReportData() {

    }

    public GenericTable getStudyData() {
        return studyData;
    }

    public void setStudyData(GenericTable studyData) {
        this.studyData = studyData;
    }

    public GenericTable getReportData() {
        return reportData;
    }

    public void setReportData(GenericTable reportData) {
        this.reportData = reportData;
    }

    /**
     * Only this setter changes reportFinal, so the flag stays false until it is called with true.
     */
    public void setFinal( boolean newValue) {

        this.reportFinal = newValue;

    }

    public boolean isFinal() {
        return this.reportFinal;
    }


}
