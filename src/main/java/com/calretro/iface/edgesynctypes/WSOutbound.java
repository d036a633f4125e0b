package com.calretro.iface.edgesynctypes;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for WSOutbound complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="WSOutbound"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="messageType" type="WSMessageType"/&gt;
 *         &lt;element name="triggerEvent" type="TriggerEvent" maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WSOutbound", propOrder = {
    "messageType",
    "triggerEvent"
})
public class WSOutbound {

    // Required by the schema, but the setter accepts null without any check.
    @XmlElement(required = true)
    @XmlSchemaType(name = "string")
    protected WSMessageType messageType;
    // The propOrder on this class places every triggerEvent element after messageType. Each
    // element holds one TriggerEvent subclass, chosen by xsi:type. The list may be empty, since
    // minOccurs is 0.
    protected List<TriggerEvent> triggerEvent;

    /**
     * Gets the value of the messageType property.
     * 
     * @return
     *     possible object is
     *     {@link WSMessageType }
     *     
     */
    public WSMessageType getMessageType() {
        return messageType;
    }

    /**
     * Sets the value of the messageType property.
     * 
     * @param value
     *     allowed object is
     *     {@link WSMessageType }
     *     
     */
    public void setMessageType(WSMessageType value) {
        // No check is made that the message type fits the events in the list.
        this.messageType = value;
    }

    /**
     * Gets the value of the triggerEvent property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the triggerEvent property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTriggerEvent().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TriggerEvent }
     * 
     * 
     */
    public List<TriggerEvent> getTriggerEvent() {
        // Lazy creation means a message read with no triggerEvent elements still yields an empty
        // list and never null.
        if (triggerEvent == null) {
            triggerEvent = new ArrayList<TriggerEvent>();
        }
        // The list is live and mutable, and there is no setter, so events are added through this
        // reference.
        return this.triggerEvent;
    }

}
