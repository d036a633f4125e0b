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
@XmlType(name = "", propOrder = {
        "study",
        "object",
        "context"
})
@XmlRootElement(name = "GetFrameInfoRequest")
public class GetFrameInfoRequest {

    // Study is optional and Object is required, so a request that names only the object is valid.
    // Both values are collapsed on unmarshal.
    @XmlElement(name = "Study")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String study;
    @XmlElement(name = "Object", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String object;
    // Context stays null when the element is absent, and nothing here supplies a default.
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
     * Gets the value of the object property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getObject() {
        return object;
    }

    /**
     * Sets the value of the object property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setObject(String value) {
        this.object = value;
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
