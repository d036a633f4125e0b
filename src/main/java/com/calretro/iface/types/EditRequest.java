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
 * List edit request.
 * 
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {})
@XmlRootElement(name = "EditRequest")
public class EditRequest {

    // Null when Options is absent. The element defaults declared in Options do not apply to a
    // missing Options element.
    @XmlElement(name = "Options")
    protected Options options;
    // Required only by annotation. Unmarshalling leaves this null if Identifiers is missing.
    @XmlElement(name = "Identifiers", required = true)
    protected RecordType identifiers;
    // Required only by annotation, like identifiers. It may be null after unmarshalling.
    @XmlElement(name = "Data", required = true)
    protected RecordType data;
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
     * Gets the value of the identifiers property.
     * 
     * @return
     *     possible object is
     *     {@link RecordType }
     *     
     */
    public RecordType getIdentifiers() {
        return identifiers;
    }

    /**
     * Sets the value of the identifiers property.
     * 
     * @param value
     *     allowed object is
     *     {@link RecordType }
     *     
     */
    public void setIdentifiers(RecordType value) {
        this.identifiers = value;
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
    @XmlType(name = "", propOrder = {})
    public static class Options {

        // The default "any" is a schema default for an empty element. An absent element leaves
        // this field null, so readers must treat null as "any" themselves.
        @XmlElement(name = "StudyRecordType", defaultValue = "any")
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlSchemaType(name = "token")
        protected String studyRecordType;
        // Null when absent, not "reject". A present but empty element yields "reject" through the
        // declared default.
        @XmlElement(name = "StatusBackward", defaultValue = "reject")
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlSchemaType(name = "token")
        protected String statusBackward;
        // Token-collapsed, so surrounding spaces cannot make an otherwise equal mode compare as
        // different.
        @XmlElement(name = "EditMode", defaultValue = "default")
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlSchemaType(name = "token")
        protected String editMode;
        // Boxed Boolean, so three states are possible. An absent element gives null, not the
        // declared default true, and unboxing it would throw a NullPointerException.
        @XmlElement(name = "Lock", defaultValue = "true")
        protected Boolean lock;
        // Null when absent. Callers that unbox this must supply the false default themselves.
        @XmlElement(name = "EnableOrderToStudy", defaultValue = "false")
        protected Boolean enableOrderToStudy;

        /**
         * Gets the value of the studyRecordType property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getStudyRecordType() {
            return studyRecordType;
        }

        /**
         * Sets the value of the studyRecordType property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setStudyRecordType(String value) {
            this.studyRecordType = value;
        }

        /**
         * Gets the value of the statusBackward property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getStatusBackward() {
            return statusBackward;
        }

        /**
         * Sets the value of the statusBackward property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setStatusBackward(String value) {
            this.statusBackward = value;
        }

        /**
         * Gets the value of the editMode property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getEditMode() {
            return editMode;
        }

        /**
         * Sets the value of the editMode property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setEditMode(String value) {
            this.editMode = value;
        }

        /**
         * Gets the value of the lock property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public Boolean isLock() {
            // May return null. Use Boolean.TRUE.equals or an explicit default rather than
            // auto-unboxing.
            return lock;
        }

        /**
         * Sets the value of the lock property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setLock(Boolean value) {
            this.lock = value;
        }

        /**
         * Gets the value of the enableOrderToStudy property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public Boolean isEnableOrderToStudy() {
            // May return null. Avoid auto-unboxing in conditions.
            return enableOrderToStudy;
        }

        /**
         * Sets the value of the enableOrderToStudy property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setEnableOrderToStudy(Boolean value) {
            this.enableOrderToStudy = value;
        }

    }

}
