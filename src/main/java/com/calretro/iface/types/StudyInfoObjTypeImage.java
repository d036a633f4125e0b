package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for StudyInfoObjTypeImage complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StudyInfoObjTypeImage", propOrder = {
        "uid",
        "sopClass",
        "number",
        "frames",
        "cols",
        "rows",
        "docType",
        "file"
})
public class StudyInfoObjTypeImage {

    // CollapsedStringAdapter trims leading and trailing whitespace and collapses inner runs to
    // single spaces on read, matching the token schema type, so the stored uid can differ from the
    // raw text.
    @XmlElement(name = "Uid", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String uid;
    // Element order here follows propOrder: Uid, SopClass, Number, Frames, Cols, Rows, DocType,
    // File.
    @XmlElement(name = "SopClass", required = true)
    protected String sopClass;
    // Number, Frames, Cols and Rows are primitive ints: a missing element reads as 0 and every one
    // is always written, so 0 cannot be told apart from absent.
    @XmlElement(name = "Number")
    protected int number;
    @XmlElement(name = "Frames")
    protected int frames;
    @XmlElement(name = "Cols")
    protected int cols;
    @XmlElement(name = "Rows")
    protected int rows;
    // Optional; null when the DocType element is absent and then omitted on output.
    @XmlElement(name = "DocType")
    protected String docType;
    // Null if File is missing despite required, because JAXB does not validate on its own.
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
     * Gets the value of the frames property.
     *
     */
    public int getFrames() {
        return frames;
    }

    /**
     * Sets the value of the frames property.
     *
     */
    public void setFrames(int value) {
        this.frames = value;
    }

    /**
     * Gets the value of the cols property.
     *
     */
    public int getCols() {
        return cols;
    }

    /**
     * Sets the value of the cols property.
     *
     */
    public void setCols(int value) {
        this.cols = value;
    }

    /**
     * Gets the value of the rows property.
     *
     */
    public int getRows() {
        return rows;
    }

    /**
     * Sets the value of the rows property.
     *
     */
    public void setRows(int value) {
        this.rows = value;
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
