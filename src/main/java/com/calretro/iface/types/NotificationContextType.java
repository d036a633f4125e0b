package com.calretro.iface.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for NotificationContextType complex type.
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="NotificationContextType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="MessageID" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="RetryCount" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="Trigger" type="TriggerEventType" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NotificationContextType", propOrder = {
        "messageID",
        "retryCount",
        "trigger"
})
public class NotificationContextType {

    // The message identifier is required by the schema, but it is only enforced when validation is
    // switched on; without it this can still be null.
    @XmlElement(name = "MessageID", required = true)
    protected String messageID;
    // Being a primitive int, RetryCount reads as 0 when the element is missing, which looks the
    // same as an explicit zero.
    @XmlElement(name = "RetryCount")
    protected int retryCount;
    @XmlElement(name = "Trigger")
    protected List<TriggerEventType> trigger;

    /**
     * Gets the value of the messageID property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMessageID() {
        return messageID;
    }

    /**
     * Sets the value of the messageID property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMessageID(String value) {
        this.messageID = value;
    }

    /**
     * Gets the value of the retryCount property.
     *
     */
    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Sets the value of the retryCount property.
     *
     */
    public void setRetryCount(int value) {
        this.retryCount = value;
    }

    /**
     * Gets the value of the trigger property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the trigger property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTrigger().add(newItem);
     * </pre>
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TriggerEventType }
     */
    public List<TriggerEventType> getTrigger() {
        // Triggers are optional and unbounded; lazy creation gives an empty live list instead of
        // null when none were sent.
        if (trigger == null) {
            trigger = new ArrayList<TriggerEventType>();
        }
        return this.trigger;
    }

}
