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
 * Anonymous type, so it is marshalled only as this root; MediaSessionID always comes before
 * Context.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mediaSessionID",
    "context"
})
@XmlRootElement(name = "RetrieveDicomMediaRequest")
public class RetrieveDicomMediaRequest {

    // Token collapsing trims the ID on unmarshal, so surrounding spaces in the XML are dropped
    // before any lookup.
    @XmlElement(name = "MediaSessionID", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String mediaSessionID;
    // Optional; null when the Context element is omitted.
    @XmlElement(name = "Context")
    protected MessageContextType context;

    /**
     * Gets the value of the mediaSessionID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMediaSessionID() {
        return mediaSessionID;
    }

    /**
     * Sets the value of the mediaSessionID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMediaSessionID(String value) {
        this.mediaSessionID = value;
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
