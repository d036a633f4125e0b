package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for StudyInfoAttImageType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StudyInfoAttImageType", propOrder = {
        "name",
        "docType",
        "attFrames"
})
public class StudyInfoAttImageType {

    // Element order Name, DocType, AttFrames is fixed by propOrder and must match the schema
    // sequence.
    @XmlElement(name = "Name", required = true)
    protected String name;
    @XmlElement(name = "DocType", required = true)
    protected String docType;
    // Unlike the list getters elsewhere, this getter returns null when AttFrames was absent, so
    // callers must check before calling getFrame.
    @XmlElement(name = "AttFrames", required = true)
    protected StudyInfoAttFramesType attFrames;

    /**
     * Gets the value of the name property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the docType property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDocType() {
        return docType;
    }

    /**
     * Sets the value of the docType property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDocType(String value) {
        this.docType = value;
    }

    /**
     * Gets the value of the attFrames property.
     *
     * @return
     *     possible object is
     *     {@link StudyInfoAttFramesType }
     *
     */
    public StudyInfoAttFramesType getAttFrames() {
        return attFrames;
    }

    /**
     * Sets the value of the attFrames property.
     *
     * @param value
     *     allowed object is
     *     {@link StudyInfoAttFramesType }
     *
     */
    public void setAttFrames(StudyInfoAttFramesType value) {
        this.attFrames = value;
    }

}
