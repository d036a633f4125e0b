package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for StudyInfoObjTypeUnknown complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StudyInfoObjTypeUnknown", propOrder = {
        "uid",
        "sopClass",
        "number",
        "file"
})
public class StudyInfoObjTypeUnknown {

    // The Uid text is collapsed by CollapsedStringAdapter, so a value like " 1.2  3 " is stored as
    // "1.2 3".
    @XmlElement(name = "Uid", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String uid;
    // Element order is Uid, SopClass, Number, File; SopClass may still be null after reading,
    // since required is not enforced.
    @XmlElement(name = "SopClass", required = true)
    protected String sopClass;
    // Primitive int: an absent Number becomes 0, and 0 is always written back out.
    @XmlElement(name = "Number")
    protected int number;
    @XmlElement(name = "File", required = true)
    protected String file;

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
     * Gets the value of the sopClass property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSopClass() {
        return sopClass;
    }

    /**
     * Sets the value of the sopClass property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSopClass(String value) {
        this.sopClass = value;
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
     * Gets the value of the file property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getFile() {
        return file;
    }

    /**
     * Sets the value of the file property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setFile(String value) {
        this.file = value;
    }

}
