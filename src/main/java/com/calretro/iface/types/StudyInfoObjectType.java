package com.calretro.iface.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for StudyInfoObjectType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StudyInfoObjectType", propOrder = {
        "image",
        "mammoCad",
        "pbDictation",
        "pbReport",
        "pdf",
        "presentationState",
        "rawData",
        "report",
        "unknown",
        "unknownReport"
})
public class StudyInfoObjectType {

    // All ten lists are null until their getter runs; the XML must list the element groups in
    // propOrder sequence, Image first.
    @XmlElement(name = "Image")
    protected List<StudyInfoObjTypeImage> image;
    // MammoCad, PbDictation, PbReport, PresentationState and RawData all share
    // StudyInfoObjTypeNonImage, so only the list they sit in tells them apart.
    @XmlElement(name = "MammoCad")
    protected List<StudyInfoObjTypeNonImage> mammoCad;
    @XmlElement(name = "PbDictation")
    protected List<StudyInfoObjTypeNonImage> pbDictation;
    @XmlElement(name = "PbReport")
    protected List<StudyInfoObjTypeNonImage> pbReport;
    @XmlElement(name = "Pdf")
    protected List<StudyInfoObjTypePdf> pdf;
    @XmlElement(name = "PresentationState")
    protected List<StudyInfoObjTypeNonImage> presentationState;
    @XmlElement(name = "RawData")
    protected List<StudyInfoObjTypeNonImage> rawData;
    // StudyInfoObjTypeReport is the element type of the Report list.
    @XmlElement(name = "Report")
    protected List<StudyInfoObjTypeReport> report;
    // Unknown and UnknownReport share StudyInfoObjTypeUnknown; the containing list is the only
    // distinction.
    @XmlElement(name = "Unknown")
    protected List<StudyInfoObjTypeUnknown> unknown;
    @XmlElement(name = "UnknownReport")
    protected List<StudyInfoObjTypeUnknown> unknownReport;

    /**
     * Gets the value of the image property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the image property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getImage().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link StudyInfoObjTypeImage }
     *
     *
     */
    public List<StudyInfoObjTypeImage> getImage() {
        // Lazy creation: the getter never returns null, and an empty list marshals to no Image
        // elements.
        if (image == null) {
            image = new ArrayList<StudyInfoObjTypeImage>();
        }
        return this.image;
    }

    /**
     * Gets the value of the mammoCad property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the mammoCad property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getMammoCad().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link StudyInfoObjTypeNonImage }
     *
     *
     */
    public List<StudyInfoObjTypeNonImage> getMammoCad() {
        // Same lazy pattern; calling the getter alone leaves an empty but non-null list.
        if (mammoCad == null) {
            mammoCad = new ArrayList<StudyInfoObjTypeNonImage>();
        }
        return this.mammoCad;
    }

    /**
     * Gets the value of the pbDictation property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the pbDictation property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getPbDictation().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link StudyInfoObjTypeNonImage }
     *
     *
     */
    public List<StudyInfoObjTypeNonImage> getPbDictation() {
        // Created on first access so callers can add directly, since there is no setter.
        if (pbDictation == null) {
            pbDictation = new ArrayList<StudyInfoObjTypeNonImage>();
        }
        return this.pbDictation;
    }

    /**
     * Gets the value of the pbReport property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the pbReport property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getPbReport().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link StudyInfoObjTypeNonImage }
     *
     *
     */
    public List<StudyInfoObjTypeNonImage> getPbReport() {
        // Never null after this point; an empty list writes no PbReport elements.
        if (pbReport == null) {
            pbReport = new ArrayList<StudyInfoObjTypeNonImage>();
        }
        return this.pbReport;
    }

    /**
     * Gets the value of the pdf property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the pdf property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getPdf().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link StudyInfoObjTypePdf }
     *
     *
     */
    public List<StudyInfoObjTypePdf> getPdf() {
        // Lazy creation keeps the Pdf list non-null for callers; the list is returned live, not
        // copied.
        if (pdf == null) {
            pdf = new ArrayList<StudyInfoObjTypePdf>();
        }
        return this.pdf;
    }

    /**
     * Gets the value of the presentationState property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the presentationState property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getPresentationState().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link StudyInfoObjTypeNonImage }
     *
     *
     */
    public List<StudyInfoObjTypeNonImage> getPresentationState() {
        // Same lazy creation, so the getter always returns a usable list.
        if (presentationState == null) {
            presentationState = new ArrayList<StudyInfoObjTypeNonImage>();
        }
        return this.presentationState;
    }

    /**
     * Gets the value of the rawData property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the rawData property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getRawData().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link StudyInfoObjTypeNonImage }
     *
     *
     */
    public List<StudyInfoObjTypeNonImage> getRawData() {
        // Returns the live list; changes made through it are what gets marshalled.
        if (rawData == null) {
            rawData = new ArrayList<StudyInfoObjTypeNonImage>();
        }
        return this.rawData;
    }

    /**
     * Gets the value of the report property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the report property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getReport().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link StudyInfoObjTypeReport }
     *
     *
     */
    public List<StudyInfoObjTypeReport> getReport() {
        // Lazily created, so the getter never returns null.
        if (report == null) {
            report = new ArrayList<StudyInfoObjTypeReport>();
        }
        return this.report;
    }

    /**
     * Gets the value of the unknown property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the unknown property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getUnknown().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link StudyInfoObjTypeUnknown }
     *
     *
     */
    public List<StudyInfoObjTypeUnknown> getUnknown() {
        // Same lazy pattern; an empty list produces no Unknown elements on output.
        if (unknown == null) {
            unknown = new ArrayList<StudyInfoObjTypeUnknown>();
        }
        return this.unknown;
    }

    /**
     * Gets the value of the unknownReport property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the unknownReport property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getUnknownReport().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link StudyInfoObjTypeUnknown }
     *
     *
     */
    public List<StudyInfoObjTypeUnknown> getUnknownReport() {
        // Lazily created like the other lists; the returned list is the stored one.
        if (unknownReport == null) {
            unknownReport = new ArrayList<StudyInfoObjTypeUnknown>();
        }
        return this.unknownReport;
    }

}
