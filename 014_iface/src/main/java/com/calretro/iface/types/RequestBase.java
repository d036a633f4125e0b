package com.calretro.iface.types;

import com.calretro.iface.mctypes.CreateMediaRequest;
import com.calretro.iface.mctypes.DeleteMediaRequest;
import com.calretro.iface.mctypes.MediaInfoRequest;
import com.calretro.iface.mctypes.MediaQueryRequest;
import com.calretro.iface.mctypes.ProgressInfoRequest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RequestBase complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestBase", propOrder = {
    "context"
})
@XmlSeeAlso({
    // These subtypes live in another package; listing them here makes JAXB load them whenever
    // RequestBase is bound.
    ProgressInfoRequest.class,
    MediaQueryRequest.class,
    MediaInfoRequest.class,
    DeleteMediaRequest.class,
    CreateMediaRequest.class
})
public class RequestBase {

    // Optional context shared by every subtype; null when omitted.
    @XmlElement(name = "Context")
    protected MessageContextType context;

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
