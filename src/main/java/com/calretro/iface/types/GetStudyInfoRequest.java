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
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {})
@XmlRootElement(name = "GetStudyInfoRequest")
public class GetStudyInfoRequest {

    // The empty propOrder makes the element order free. Study is required and is collapsed as a
    // token, so padding around it is removed on unmarshal.
    @XmlElement(name = "Study", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String study;
    // Context is optional and may be null.
    @XmlElement(name = "Context")
    protected MessageContextType context;

    /**
     * Gets the value of the study property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getStudy() {
        return study;
    }

    /**
     * Sets the value of the study property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setStudy(String value) {
        this.study = value;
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
