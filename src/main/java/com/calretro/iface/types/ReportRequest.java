package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * The empty propOrder lets these children arrive in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "ReportRequest")
public class ReportRequest {

    // Optional; if it is absent, both option defaults have to be applied by the caller.
    @XmlElement(name = "Options")
    protected ReportRequest.Options options;
    // StudyIdentifiers and Data are required, while ReportIdentifiers is optional and null when
    // omitted.
    @XmlElement(name = "StudyIdentifiers", required = true)
    protected RecordType studyIdentifiers;
    @XmlElement(name = "ReportIdentifiers")
    protected RecordType reportIdentifiers;
    @XmlElement(name = "Data", required = true)
    protected RecordType data;
    @XmlElement(name = "Context")
    protected MessageContextType context;

    /**
     * Gets the value of the options property.
     * 
     * @return
     *     possible object is
     *     {@link ReportRequest.Options }
     *     
     */
    public ReportRequest.Options getOptions() {
        return options;
    }

    /**
     * Sets the value of the options property.
     * 
     * @param value
     *     allowed object is
     *     {@link ReportRequest.Options }
     *     
     */
    public void setOptions(ReportRequest.Options value) {
        this.options = value;
    }

    /**
     * Gets the value of the studyIdentifiers property.
     * 
     * @return
     *     possible object is
     *     {@link RecordType }
     *     
     */
    public RecordType getStudyIdentifiers() {
        return studyIdentifiers;
    }

    /**
     * Sets the value of the studyIdentifiers property.
     * 
     * @param value
     *     allowed object is
     *     {@link RecordType }
     *     
     */
    public void setStudyIdentifiers(RecordType value) {
        this.studyIdentifiers = value;
    }

    /**
     * Gets the value of the reportIdentifiers property.
     * 
     * @return
     *     possible object is
     *     {@link RecordType }
     *     
     */
    public RecordType getReportIdentifiers() {
        return reportIdentifiers;
    }

    /**
     * Sets the value of the reportIdentifiers property.
     * 
     * @param value
     *     allowed object is
     *     {@link RecordType }
     *     
     */
    public void setReportIdentifiers(RecordType value) {
        this.reportIdentifiers = value;
    }

    /**
     * Gets the value of the data property.
     * 
     * @return
     *     possible object is
     *     {@link RecordType }
     *     
     */
    public RecordType getData() {
        return data;
    }

    /**
     * Sets the value of the data property.
     * 
     * @param value
     *     allowed object is
     *     {@link RecordType }
     *     
     */
    public void setData(RecordType value) {
        this.data = value;
    }

    /**
     * Gets the value of the context property.
     * 
     * @return
     *     possible object is
     *     {@link MessageContextType }
     *     
     */
    public MessageContextType getContext() {
        return context;
    }

    /**
     * Sets the value of the context property.
     * 
     * @param value
     *     allowed object is
     *     {@link MessageContextType }
     *     
     */
    public void setContext(MessageContextType value) {
        this.context = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Options {

        // Collapsed as a token; the default "reject" is applied only to an empty element, and a
        // missing element gives null.
        @XmlElement(name = "UnrecognizedStudy", defaultValue = "reject")
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlSchemaType(name = "token")
        protected String unrecognizedStudy;
        // Boxed, so an omitted element returns null rather than the schema default of true.
        @XmlElement(name = "UpdateEditable", defaultValue = "true")
        protected Boolean updateEditable;

        /**
         * Gets the value of the unrecognizedStudy property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getUnrecognizedStudy() {
            return unrecognizedStudy;
        }

        /**
         * Sets the value of the unrecognizedStudy property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setUnrecognizedStudy(String value) {
            this.unrecognizedStudy = value;
        }

        /**
         * Gets the value of the updateEditable property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public Boolean isUpdateEditable() {
            return updateEditable;
        }

        /**
         * Sets the value of the updateEditable property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setUpdateEditable(Boolean value) {
            this.updateEditable = value;
        }

    }

}
