package com.calretro.iface.edgesynctypes;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for StudyStatusTriggerEvent complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="StudyStatusTriggerEvent"&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base="TriggerEvent"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="statusValues" type="{http://www.w3.org/2001/XMLSchema}int" maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StudyStatusTriggerEvent", propOrder = {
    "statusValues"
})
public class StudyStatusTriggerEvent
    extends TriggerEvent
{

    // The declared Integer type makes each entry map to an xs:int statusValues element. A null
    // entry in the list cannot be written as an int value.
    @XmlElement(type = Integer.class)
    protected List<Integer> statusValues;

    /**
     * Gets the value of the statusValues property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the statusValues property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getStatusValues().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Integer }
     * 
     * 
     */
    public List<Integer> getStatusValues() {
        // Lazy creation guarantees a non-null list even when the XML held no statusValues
        // elements.
        if (statusValues == null) {
            statusValues = new ArrayList<Integer>();
        }
        // The returned list is live, so entries added here are marshalled with the event.
        return this.statusValues;
    }

}
