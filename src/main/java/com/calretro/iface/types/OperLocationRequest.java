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
 * An empty propOrder lets the child elements arrive in any order, which the schema expresses as
 * xs:all. Field access binds the protected fields directly, with no getters or setters involved.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "OperLocationRequest")
public class OperLocationRequest {

    // A required element may still be null after unmarshalling unless schema validation is on. The
    // CollapsedStringAdapter trims the token and collapses its inner whitespace, so "  add   x "
    // becomes "add x".
    @XmlElement(name = "Oper", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String oper;
    // Optional element, left null when absent from the XML.
    @XmlElement(name = "Location")
    protected String location;
    // Required element, marshalled whatever its value. A null value is left out of the output,
    // which yields invalid XML.
    @XmlElement(name = "Data", required = true)
    protected RecordType data;
    // Optional element, null when the message carries no context.
    @XmlElement(name = "Context")
    protected MessageContextType context;

    /**
     * @return possible object is {@link String }
     */
    public String getOper() {
        return oper;
    }

    /**
     * @param value allowed object is {@link String }
     */
    public void setOper(String value) {
        this.oper = value;
    }

    /**
     * @return possible object is {@link String }
     */
    public String getLocation() {
        return location;
    }

    /**
     * @param value allowed object is {@link String }
     */
    public void setLocation(String value) {
        this.location = value;
    }

    /**
     * @return possible object is {@link RecordType }
     */
    public RecordType getData() {
        return data;
    }

    /**
     * @param value allowed object is {@link RecordType }
     */
    public void setData(RecordType value) {
        this.data = value;
    }

    /**
     * @return possible object is {@link MessageContextType }
     */
    public MessageContextType getContext() {
        return context;
    }

    /**
     * @param value allowed object is {@link MessageContextType }
     */
    public void setContext(MessageContextType value) {
        this.context = value;
    }

}
