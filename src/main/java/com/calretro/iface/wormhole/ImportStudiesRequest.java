package com.calretro.iface.wormhole;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ImportStudiesRequest element declaration.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "version",
    "study"
})
@XmlRootElement(name = "ImportStudiesRequest")
public class ImportStudiesRequest
    extends RequestBase
{

    // Version is passed unchanged to the importer factory.
    @XmlElement(name = "Version", required = true)
    protected String version;
    // Required by the schema, but getStudy still yields an empty list when no Study elements
    // arrive.
    @XmlElement(name = "Study", required = true)
    protected List<Study> study;

    /**
     * Gets the value of the version property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersion(String value) {
        this.version = value;
    }

    /**
     * Gets the value of the study property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the study property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getStudy().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ImportStudiesRequest.Study }
     * 
     * 
     */
    public List<Study> getStudy() {
        // Created on first access so callers never see null.
        if (study == null) {
            study = new ArrayList<Study>();
        }
        return this.study;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "uid",
        "repoMount",
        "repoDirty",
        "studyRecord",
        "reportRecord",
        "objectRecord"
    })
    public static class Study {

        @XmlElement(name = "Uid", required = true)
        protected String uid;
        // Optional; when absent the study is imported with no mount point.
        @XmlElement(name = "RepoMount")
        protected String repoMount;
        // Boxed Boolean, so it stays null when the element is absent.
        @XmlElement(name = "RepoDirty")
        protected Boolean repoDirty;
        // Required; ImportStudies reads its fields with no null check.
        @XmlElement(name = "StudyRecord", required = true)
        protected Record studyRecord;
        @XmlElement(name = "ReportRecord")
        protected List<Record> reportRecord;
        @XmlElement(name = "ObjectRecord")
        protected List<Record> objectRecord;

        /**
         * Gets the value of the uid property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getUid() {
            return uid;
        }

        /**
         * Sets the value of the uid property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setUid(String value) {
            this.uid = value;
        }

        /**
         * Gets the value of the repoMount property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getRepoMount() {
            return repoMount;
        }

        /**
         * Sets the value of the repoMount property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setRepoMount(String value) {
            this.repoMount = value;
        }

        /**
         * Gets the value of the repoDirty property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public Boolean isRepoDirty() {
            return repoDirty;
        }

        /**
         * Sets the value of the repoDirty property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setRepoDirty(Boolean value) {
            this.repoDirty = value;
        }

        /**
         * Gets the value of the studyRecord property.
         * 
         * @return
         *     possible object is
         *     {@link Record }
         *     
         */
        public Record getStudyRecord() {
            return studyRecord;
        }

        /**
         * Sets the value of the studyRecord property.
         * 
         * @param value
         *     allowed object is
         *     {@link Record }
         *     
         */
        public void setStudyRecord(Record value) {
            this.studyRecord = value;
        }

        /**
         * Gets the value of the reportRecord property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the reportRecord property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getReportRecord().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Record }
         * 
         * 
         */
        public List<Record> getReportRecord() {
            // Created on first access, so a study with no report records gives an empty list.
            if (reportRecord == null) {
                reportRecord = new ArrayList<Record>();
            }
            return this.reportRecord;
        }

        /**
         * Gets the value of the objectRecord property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the objectRecord property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getObjectRecord().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Record }
         * 
         * 
         */
        public List<Record> getObjectRecord() {
            // Created on first access, so a study with no object records gives an empty list.
            if (objectRecord == null) {
                objectRecord = new ArrayList<Record>();
            }
            return this.objectRecord;
        }

    }

}
