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
 * Forward Study Request
 * 
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {})
@XmlRootElement(name = "ForwardStudyRequest")
public class ForwardStudyRequest {

    // Null when absent, and in that case the defaults declared inside Options do not apply.
    @XmlElement(name = "Options")
    protected Options options;
    // Optional, like identifiers. Either may be null, and this class does not check which one is
    // given.
    @XmlElement(name = "StudyIdentifiers")
    protected RecordType studyIdentifiers;
    // Optional alternative to studyIdentifiers for selecting what is forwarded.
    @XmlElement(name = "Identifiers")
    protected InstanceIdentifierType identifiers;
    // The only required element, but that is not enforced when reading. It is null if DeviceID is
    // missing.
    @XmlElement(name = "DeviceID", required = true)
    protected String deviceID;
    // Optional, so it is null when the Context element is absent.
    @XmlElement(name = "Context")
    protected MessageContextType context;

    /**
     * Gets the value of the options property.
     * 
     * @return
     *     possible object is
     *     {@link Options }
     *     
     */
    public Options getOptions() {
        return options;
    }

    /**
     * Sets the value of the options property.
     * 
     * @param value
     *     allowed object is
     *     {@link Options }
     *     
     */
    public void setOptions(Options value) {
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
     * Gets the value of the identifiers property.
     * 
     * @return
     *     possible object is
     *     {@link InstanceIdentifierType }
     *     
     */
    public InstanceIdentifierType getIdentifiers() {
        return identifiers;
    }

    /**
     * Sets the value of the identifiers property.
     * 
     * @param value
     *     allowed object is
     *     {@link InstanceIdentifierType }
     *     
     */
    public void setIdentifiers(InstanceIdentifierType value) {
        this.identifiers = value;
    }

    /**
     * Gets the value of the deviceID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDeviceID() {
        return deviceID;
    }

    /**
     * Sets the value of the deviceID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDeviceID(String value) {
        this.deviceID = value;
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
    @XmlType(name = "", propOrder = {})
    public static class Options {

        // The default "AUTO" applies only to an empty element. An absent element leaves this null.
        @XmlElement(name = "KeepSendingUpdates", defaultValue = "AUTO")
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlSchemaType(name = "token")
        protected String keepSendingUpdates;
        // Boxed, so an absent element gives null, not false. Do not unbox without a default.
        @XmlElement(name = "ReportOnly", defaultValue = "false")
        protected Boolean reportOnly;

        /**
         * Gets the value of the keepSendingUpdates property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getKeepSendingUpdates() {
            return keepSendingUpdates;
        }

        /**
         * Sets the value of the keepSendingUpdates property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setKeepSendingUpdates(String value) {
            this.keepSendingUpdates = value;
        }

        /**
         * Gets the value of the reportOnly property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public Boolean isReportOnly() {
            // May return null. Use Boolean.TRUE.equals to test it.
            return reportOnly;
        }

        /**
         * Sets the value of the reportOnly property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setReportOnly(Boolean value) {
            this.reportOnly = value;
        }

    }

}
