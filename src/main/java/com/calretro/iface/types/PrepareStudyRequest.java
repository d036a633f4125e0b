package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The element is anonymous, so it is marshalled only as the PrepareStudyRequest root; propOrder
 * fixes Identifiers before Context on the wire.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "identifiers",
    "context"
})
@XmlRootElement(name = "PrepareStudyRequest")
public class PrepareStudyRequest {

    // Required in the schema, but JAXB does not enforce it on unmarshal, so this can still be null
    // when the element is absent.
    @XmlElement(name = "Identifiers", required = true)
    protected RecordType identifiers;
    // Optional; stays null when the Context element is omitted.
    @XmlElement(name = "Context")
    protected MessageContextType context;

    /**
     * A record which uniquely identifies the study and patient or contains information which can be to search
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

}
