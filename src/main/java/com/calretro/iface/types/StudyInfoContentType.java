package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for StudyInfoContentType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StudyInfoContentType", propOrder = {
        "study"
})
public class StudyInfoContentType {

    // Getter returns null if the Study element is missing; the required flag is not enforced at
    // unmarshal time.
    @XmlElement(name = "Study", required = true)
    protected StudyInfoStudyType study;

    /**
     * Gets the value of the study property.
     *
     * @return
     *     possible object is
     *     {@link StudyInfoStudyType }
     *
     */
    public StudyInfoStudyType getStudy() {
        return study;
    }

    /**
     * Sets the value of the study property.
     *
     * @param value
     *     allowed object is
     *     {@link StudyInfoStudyType }
     *
     */
    public void setStudy(StudyInfoStudyType value) {
        this.study = value;
    }

}
