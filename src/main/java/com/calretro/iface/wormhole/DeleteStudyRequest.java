package com.calretro.iface.wormhole;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Elements are written in this order; Folder and both invalidate fields are optional.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "study",
    "folder",
    "oper",
    "invalidateDate",
    "invalidateTime"
})
@XmlRootElement(name = "DeleteStudyRequest")
public class DeleteStudyRequest extends RequestBase {

    // Required in the schema, and DeleteStudy also rejects a null study.
    @XmlElement(name = "Study", required = true)
    protected String study;
    // Optional; it is passed on as null when absent.
    @XmlElement(name = "Folder")
    protected String folder;
    // Read as a token and mapped to a DeleteOper by constant name, so the text must match a name
    // exactly.
    @XmlElement(name = "Oper", required = true)
    @XmlSchemaType(name = "token")
    protected DeleteOper oper;
    // Needed only when Oper is INVALIDATE; it is then also checked for being non-empty.
    @XmlElement(name = "InvalidateDate")
    protected String invalidateDate;
    // Needed together with InvalidateDate for INVALIDATE.
    @XmlElement(name = "InvalidateTime")
    protected String invalidateTime;

    /**
     * Gets the value of the study property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStudy() {
        return study;
    }

    /**
     * Sets the value of the study property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStudy(String value) {
        this.study = value;
    }

    /**
     * Gets the value of the folder property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFolder() {
        return folder;
    }

    /**
     * Sets the value of the folder property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFolder(String value) {
        this.folder = value;
    }

    /**
     * Gets the value of the oper property.
     * 
     * @return
     *     possible object is
     *     {@link DeleteOper }
     *     
     */
    public DeleteOper getOper() {
        return oper;
    }

    /**
     * Sets the value of the oper property.
     * 
     * @param value
     *     allowed object is
     *     {@link DeleteOper }
     *     
     */
    public void setOper(DeleteOper value) {
        this.oper = value;
    }

    /**
     * Gets the value of the invalidateDate property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInvalidateDate() {
        return invalidateDate;
    }

    /**
     * Sets the value of the invalidateDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInvalidateDate(String value) {
        this.invalidateDate = value;
    }

    /**
     * Gets the value of the invalidateTime property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInvalidateTime() {
        return invalidateTime;
    }

    /**
     * Sets the value of the invalidateTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInvalidateTime(String value) {
        this.invalidateTime = value;
    }

}
