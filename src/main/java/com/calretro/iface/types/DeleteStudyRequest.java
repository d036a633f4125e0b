package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Delete Study Request
 * 
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {})
@XmlRootElement(name = "DeleteStudyRequest")
public class DeleteStudyRequest {

    // Optional. When the element is absent this stays null, so callers must null-check before
    // reading the mode.
    @XmlElement(name = "Options")
    protected Options options;
    // Marked required for schema generation, but unmarshalling does not enforce it, so a request
    // without StudyIdentifiers arrives with this null.
    @XmlElement(name = "StudyIdentifiers", required = true)
    protected RecordType studyIdentifiers;
    // Optional context. Null when the Context element is missing from the message.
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

        // Plain string with no whitespace collapsing, so the mode keeps its raw spacing, unlike
        // the token fields in other types.
        @XmlElement(name = "Mode")
        protected String mode;

        /**
         * Gets the value of the mode property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getMode() {
            return mode;
        }

        /**
         * Sets the value of the mode property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setMode(String value) {
            this.mode = value;
        }

    }

}
