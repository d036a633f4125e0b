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
@XmlType(name = "", propOrder = {
        "content"
})
@XmlRootElement(name = "GetStudyInfoResponse")
public class GetStudyInfoResponse
        extends GenericResponse {

    // Content is optional, so it is null when the element is absent.
    @XmlElement(name = "Content")
    protected StudyInfoContentType content;

    /**
     * Gets the value of the content property.
     *
     * @return possible object is
     * {@link StudyInfoContentType }
     */
    public StudyInfoContentType getContent() {
        return content;
    }

    /**
     * Sets the value of the content property.
     *
     * @param value allowed object is
     *              {@link StudyInfoContentType }
     */
    public void setContent(StudyInfoContentType value) {
        this.content = value;
    }

}
