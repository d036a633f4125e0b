/*
 * JAXB type for one report entry of a study. It holds uid, type, status, keyImages and file,
 * marshalled in that order through the fields.
 */
package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for StudyInfoObjTypeReport complex type: a report object of a study, with its
 * type, status and number of key images.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StudyInfoObjTypeReport", propOrder = {
        "uid",
        "type",
        "status",
        "keyImages",
        "file"
})
public class StudyInfoObjTypeReport {

    // Required token. CollapsedStringAdapter trims it and collapses inner whitespace on unmarshal,
    // so " 1.2  3 " becomes "1.2 3".
    @XmlElement(name = "Uid", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String uid;
    // Type and Status are optional and stay null when the element is absent.
    @XmlElement(name = "Type")
    protected String type;
    @XmlElement(name = "Status")
    protected String status;
    // A primitive int, so a report without a KeyImages element reads as 0, the same as a report
    // with zero key images.
    @XmlElement(name = "KeyImages")
    protected int keyImages;
    // Required, unlike Type and Status, but no adapter applies here, so the whitespace is kept as
    // sent.
    @XmlElement(name = "File", required = true)
    protected String file;

    public String getUid() {
        return uid;
    }

    public void setUid(String value) {
        this.uid = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String value) {
        this.status = value;
    }

    // Returns 0 both for an absent element and for an explicit zero.
    public int getKeyImages() {
        return keyImages;
    }

    public void setKeyImages(int value) {
        this.keyImages = value;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String value) {
        this.file = value;
    }

}
