package com.calretro.iface.mctypes;

import com.calretro.iface.types.GenericResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access makes JAXB bind the protected fields directly rather than the getters and setters,
 * so renaming a field without its XmlElement name leaves the XML contract unchanged.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "status", "progress", "queuePosition", "queueLength", "downloadURL", "downloadSize" 
})
@XmlRootElement(name = "ProgressInfoResponse")
public class ProgressInfoResponse
    extends GenericResponse
{

    // Status is written with the schema type token, so JAXB collapses whitespace in the enum value
    // when reading it.
    @XmlElement(name = "Status")
    @XmlSchemaType(name = "token")
    protected MediaStatus status;
    // Progress and the queue fields are boxed Integers so an absent element stays null instead of
    // reading as zero.
    @XmlElement(name = "Progress")
    protected Integer progress;
    @XmlElement(name = "QueuePosition")
    protected Integer queuePosition;
    @XmlElement(name = "QueueLength")
    protected Integer queueLength;
    // The propOrder above fixes the element sequence in the XML; a new field must be added there
    // too or JAXB rejects the class.
    @XmlElement(name = "DownloadURL")
    protected String downloadURL;
    // Long allows download sizes above the int range, and null means the size was not sent.
    @XmlElement(name = "DownloadSize")
    protected Long downloadSize;

    /**
     * Gets the value of the status property.
     * 
     * @return
     *     possible object is
     *     {@link MediaStatus }
     *     
     */
    public MediaStatus getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     * 
     * @param value
     *     allowed object is
     *     {@link MediaStatus }
     *     
     */
    public void setStatus(MediaStatus value) {
        this.status = value;
    }

    /**
     * Gets the value of the progress property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getProgress() {
        return progress;
    }

    /**
     * Sets the value of the progress property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setProgress(Integer value) {
        this.progress = value;
    }

    /**
     * Gets the value of the queuePosition property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getQueuePosition() {
        return queuePosition;
    }

    /**
     * Sets the value of the queuePosition property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setQueuePosition(Integer value) {
        this.queuePosition = value;
    }

    /**
     * Gets the value of the queueLength property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getQueueLength() {
        return queueLength;
    }

    /**
     * Sets the value of the queueLength property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setQueueLength(Integer value) {
        this.queueLength = value;
    }

    /**
     * Gets the value of the downloadURL property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDownloadURL() {
        return downloadURL;
    }

    /**
     * Sets the value of the downloadURL property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDownloadURL(String value) {
        this.downloadURL = value;
    }

    /**
     * Gets the value of the downloadSize property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getDownloadSize() {
        return downloadSize;
    }

    /**
     * Sets the value of the downloadSize property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setDownloadSize(Long value) {
        this.downloadSize = value;
    }

}
