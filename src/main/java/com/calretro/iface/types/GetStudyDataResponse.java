package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "studyData",
        "reportData"
})
@XmlRootElement(name = "GetStudyDataResponse")
public class GetStudyDataResponse
        extends GenericResponse {

    // Both StudyData and ReportData are optional. Either one may be null independently of the
    // Result value.
    @XmlElement(name = "StudyData")
    protected RecordType studyData;
    // ReportData is written after StudyData, and both follow the inherited GenericResponse
    // elements.
    @XmlElement(name = "ReportData")
    protected ReportRecordListType reportData;

    /**
     * Gets the value of the studyData property.
     *
     * @return possible object is
     * {@link RecordType }
     */
    public RecordType getStudyData() {
        return studyData;
    }

    /**
     * Sets the value of the studyData property.
     *
     * @param value allowed object is
     *              {@link RecordType }
     */
    public void setStudyData(RecordType value) {
        this.studyData = value;
    }

    /**
     * Gets the value of the reportData property.
     *
     * @return possible object is
     * {@link ReportRecordListType }
     */
    public ReportRecordListType getReportData() {
        return reportData;
    }

    /**
     * Sets the value of the reportData property.
     *
     * @param value allowed object is
     *              {@link ReportRecordListType }
     */
    public void setReportData(ReportRecordListType value) {
        this.reportData = value;
    }

}
