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

})
@XmlRootElement(name = "ReportNotification")
public class ReportNotification {

    // Required; holds the report fields as one record.
    @XmlElement(name = "Data", required = true)
    protected RecordType data;
    // Uses NotificationContextType, unlike the MessageContextType in the request classes.
    @XmlElement(name = "Context")
    protected NotificationContextType context;

    /**
     * Gets the value of the data property.
     * 
     * @return
     *     possible object is
     *     {@link RecordType }
     *     
     */
    public RecordType getData() {
        return data;
    }

    /**
     * Sets the value of the data property.
     * 
     * @param value
     *     allowed object is
     *     {@link RecordType }
     *     
     */
    public void setData(RecordType value) {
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
