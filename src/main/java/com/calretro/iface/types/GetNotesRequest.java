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
@XmlType(name = "", propOrder = {})
@XmlRootElement(name = "GetNotesRequest")
public class GetNotesRequest {

    // The empty propOrder maps to an xs:all group, so Identifiers and Context may appear in either
    // order. Identifiers is required and Context is optional.
    @XmlElement(name = "Identifiers", required = true)
    protected RecordType identifiers;
    @XmlElement(name = "Context")
    protected MessageContextType context;

    /**
     * Gets the value of the identifiers property.
     *
     * @return possible object is
     * {@link RecordType }
     */
    public RecordType getIdentifiers() {
        return identifiers;
    }

    /**
     * Sets the value of the identifiers property.
     *
     * @param value allowed object is
     *              {@link RecordType }
     */
    public void setIdentifiers(RecordType value) {
        this.identifiers = value;
    }

    /**
     * Gets the value of the context property.
     *
     * @return possible object is
     * {@link MessageContextType }
     */
    public MessageContextType getContext() {
        return context;
    }

    /**
     * Sets the value of the context property.
     *
     * @param value allowed object is
     *              {@link MessageContextType }
     */
    public void setContext(MessageContextType value) {
        this.context = value;
    }

}
