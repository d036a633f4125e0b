package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for StudyInfoSeriesType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StudyInfoSeriesType", propOrder = {
        "uid",
        "number",
        "modality",
        "datetime",
        "description",
        "objects"
})
public class StudyInfoSeriesType {

    // Uid is token-typed and whitespace-collapsed on read; the element order is Uid, Number,
    // Modality, Datetime, Description, Objects.
    @XmlElement(name = "Uid", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String uid;
    // Primitive int: an absent Number reads as 0 and is always written.
    @XmlElement(name = "Number")
    protected int number;
    @XmlElement(name = "Modality", required = true)
    protected String modality;
    // Datetime is kept as plain text with no parsing or format check, so any string passes through
    // unchanged.
    @XmlElement(name = "Datetime", required = true)
    protected String datetime;
    @XmlElement(name = "Description", required = true)
    protected String description;
    // Optional; getObjects returns null when no Objects element was present, so check before
    // reading its lists.
    @XmlElement(name = "Objects")
    protected StudyInfoObjectType objects;

    /**
     * Gets the value of the uid property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getUid() {
        return uid;
    }

    /**
     * Sets the value of the uid property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setUid(String value) {
        this.uid = value;
    }

    /**
     * Gets the value of the number property.
     *
     */
    public int getNumber() {
        return number;
    }

    /**
     * Sets the value of the number property.
     *
     */
    public void setNumber(int value) {
        this.number = value;
    }

    /**
     * Gets the value of the modality property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getModality() {
        return modality;
    }

    /**
     * Sets the value of the modality property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setModality(String value) {
        this.modality = value;
    }

    /**
     * Gets the value of the datetime property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDatetime() {
        return datetime;
    }

    /**
     * Sets the value of the datetime property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDatetime(String value) {
        this.datetime = value;
    }

    /**
     * Gets the value of the description property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the objects property.
     *
     * @return
     *     possible object is
     *     {@link StudyInfoObjectType }
     *
     */
    public StudyInfoObjectType getObjects() {
        return objects;
    }

    /**
     * Sets the value of the objects property.
     *
     * @param value
     *     allowed object is
     *     {@link StudyInfoObjectType }
     *
     */
    public void setObjects(StudyInfoObjectType value) {
        this.objects = value;
    }

}
