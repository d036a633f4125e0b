package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "data"
})
@XmlRootElement(name = "StudyQueryResponse")
public class StudyQueryResponse extends GenericResponse {

    // Inherits its other content from GenericResponse, and Data is marshalled after the inherited
    // elements; the getter returns null if Data is missing.
    @XmlElement(name = "Data", required = true)
    protected StudyRecordListType data;

    /**
     * Gets the value of the data property.
     *
     * @return
     *     possible object is
     *     {@link StudyRecordListType }
     *
     */
    public StudyRecordListType getData() {
        return data;
    }

    /**
     * Sets the value of the data property.
     *
     * @param value
     *     allowed object is
     *     {@link StudyRecordListType }
     *
     */
    public void setData(StudyRecordListType value) {
        this.data = value;
    }

}
