package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "AllReportsNotification")
public class AllReportsNotification {

    // The empty propOrder maps to an xs:all group, so these three children may arrive in any order
    // and each may be absent; every getter can return null.
    @XmlElement(name = "StudyData")
    protected RecordType studyData;
    // Data is optional like the other two, so a notification carrying only a StudyData or only a
    // Context still unmarshals.
    @XmlElement(name = "Data")
    protected ReportRecordListType data;
    // Renaming any XML name here breaks binding silently: an element with an unknown name is
    // skipped on read rather than rejected.
    @XmlElement(name = "Context")
    protected NotificationContextType context;

    /**
     * Gets the value of the studyData property.
     * 
     * @return
     *     possible object is
     *     {@link RecordType }
     *     
     */
    public RecordType getStudyData() {
        return studyData;
    }

    /**
     * Sets the value of the studyData property.
     * 
     * @param value
     *     allowed object is
     *     {@link RecordType }
     *     
     */
    public void setStudyData(RecordType value) {
        this.studyData = value;
    }

    /**
     * Gets the value of the data property.
     * 
     * @return
     *     possible object is
     *     {@link ReportRecordListType }
     *     
     */
    public ReportRecordListType getData() {
        return data;
    }

    /**
     * Sets the value of the data property.
     * 
     * @param value
     *     allowed object is
     *     {@link ReportRecordListType }
     *     
     */
    public void setData(ReportRecordListType value) {
        this.data = value;
    }

    /**
     * Gets the value of the context property.
     * 
     * @return
     *     possible object is
     *     {@link NotificationContextType }
     *     
     */
    public NotificationContextType getContext() {
        return context;
    }

    /**
     * Sets the value of the context property.
     * 
     * @param value
     *     allowed object is
     *     {@link NotificationContextType }
     *     
     */
    public void setContext(NotificationContextType value) {
        this.context = value;
    }

}
