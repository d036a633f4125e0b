package com.calretro.iface.edgesynctypes;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TriggerEvent complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="TriggerEvent"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="eventType" type="WSEventType"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TriggerEvent", propOrder = {
    "eventType"
})
@XmlSeeAlso({
    // This list lets JAXB bind every concrete subclass, so one can be chosen by xsi:type when
    // reading. A new subclass that is left out of this list cannot be marshalled or unmarshalled
    // as its own type.
    DerivationTriggerEvent.class,
    ReportAcquisitionTriggerEvent.class,
    StudyAcquisitionTriggerEvent.class,
    StudyCorrectedTriggerEvent.class,
    StudyDeletedTriggerEvent.class,
    StudyStatusTriggerEvent.class,
    StudyUpdateTriggerEvent.class
})
public abstract class TriggerEvent {

    // The field is marked required, but a null value is not rejected when it is set. Nothing here
    // ties eventType to the subclass, so a StudyDeletedTriggerEvent could carry STUDY_STATUS.
    @XmlElement(required = true)
    @XmlSchemaType(name = "string")
    protected WSEventType eventType;

    /**
     * Gets the value of the eventType property.
     * 
     * @return
     *     possible object is
     *     {@link WSEventType }
     *     
     */
    public WSEventType getEventType() {
        return eventType;
    }

    /**
     * Sets the value of the eventType property.
     * 
     * @param value
     *     allowed object is
     *     {@link WSEventType }
     *     
     */
    public void setEventType(WSEventType value) {
        // No check is made that the value matches the concrete subclass.
        this.eventType = value;
    }

}
