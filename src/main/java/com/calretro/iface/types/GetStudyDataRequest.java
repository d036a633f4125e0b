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
@XmlRootElement(name = "GetStudyDataRequest")
public class GetStudyDataRequest {

    // The empty propOrder means an xs:all group, so the element order is free. StudyIdentifiers is
    // required.
    @XmlElement(name = "StudyIdentifiers", required = true)
    protected RecordType studyIdentifiers;
    // Context is optional and may be null.
    @XmlElement(name = "Context")
    protected MessageContextType context;

    /**
     * Gets the value of the studyIdentifiers property.
     *
     * @return possible object is
     * {@link RecordType }
     */
    public RecordType getStudyIdentifiers() {
        return studyIdentifiers;
    }

    /**
     * Sets the value of the studyIdentifiers property.
     *
     * @param value allowed object is
     *              {@link RecordType }
     */
    public void setStudyIdentifiers(RecordType value) {
        this.studyIdentifiers = value;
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
