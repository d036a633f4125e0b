package com.calretro.iface.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for StudyInfoStudyType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StudyInfoStudyType", propOrder = {
        "uid",
        "sourceStudy",
        "dicom",
        "nonDicom"
})
public class StudyInfoStudyType {

    // Unlike the series and object Uids, this Uid has no collapsing adapter, so its whitespace is
    // kept exactly as read.
    @XmlElement(name = "Uid", required = true)
    protected String uid;
    // Optional; null when SourceStudy is absent.
    @XmlElement(name = "SourceStudy")
    protected String sourceStudy;
    // A single optional Dicom block; getDicom returns null when it is missing, whereas nonDicom is
    // a list that may repeat.
    @XmlElement(name = "Dicom")
    protected StudyInfoDicomType dicom;
    @XmlElement(name = "NonDicom")
    protected List<StudyInfoNonDicomType> nonDicom;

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
     * Gets the value of the sourceStudy property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSourceStudy() {
        return sourceStudy;
    }

    /**
     * Sets the value of the sourceStudy property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSourceStudy(String value) {
        this.sourceStudy = value;
    }

    /**
     * Gets the value of the dicom property.
     *
     * @return
     *     possible object is
     *     {@link StudyInfoDicomType }
     *
     */
    public StudyInfoDicomType getDicom() {
        return dicom;
    }

    /**
     * Sets the value of the dicom property.
     *
     * @param value
     *     allowed object is
     *     {@link StudyInfoDicomType }
     *
     */
    public void setDicom(StudyInfoDicomType value) {
        this.dicom = value;
    }

    /**
     * Gets the value of the nonDicom property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the nonDicom property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getNonDicom().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link StudyInfoNonDicomType }
     *
     *
     */
    public List<StudyInfoNonDicomType> getNonDicom() {
        // Lazily created so callers can add NonDicom entries without a setter; never null
        // afterwards.
        if (nonDicom == null) {
            nonDicom = new ArrayList<StudyInfoNonDicomType>();
        }
        return this.nonDicom;
    }

}
