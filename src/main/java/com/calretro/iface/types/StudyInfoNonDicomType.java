package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for StudyInfoNonDicomType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StudyInfoNonDicomType", propOrder = {
        "attDocument",
        "attImage"
})
public class StudyInfoNonDicomType {

    // Both AttDocument and AttImage are optional and independent; either, both or neither may be
    // non-null after unmarshalling.
    @XmlElement(name = "AttDocument")
    protected StudyInfoAttDocumentType attDocument;
    // Written after AttDocument per propOrder; a null value produces no AttImage element.
    @XmlElement(name = "AttImage")
    protected StudyInfoAttImageType attImage;

    /**
     * Gets the value of the attDocument property.
     *
     * @return
     *     possible object is
     *     {@link StudyInfoAttDocumentType }
     *
     */
    public StudyInfoAttDocumentType getAttDocument() {
        return attDocument;
    }

    /**
     * Sets the value of the attDocument property.
     *
     * @param value
     *     allowed object is
     *     {@link StudyInfoAttDocumentType }
     *
     */
    public void setAttDocument(StudyInfoAttDocumentType value) {
        this.attDocument = value;
    }

    /**
     * Gets the value of the attImage property.
     *
     * @return
     *     possible object is
     *     {@link StudyInfoAttImageType }
     *
     */
    public StudyInfoAttImageType getAttImage() {
        return attImage;
    }

    /**
     * Sets the value of the attImage property.
     *
     * @param value
     *     allowed object is
     *     {@link StudyInfoAttImageType }
     *
     */
    public void setAttImage(StudyInfoAttImageType value) {
        this.attImage = value;
    }

}
