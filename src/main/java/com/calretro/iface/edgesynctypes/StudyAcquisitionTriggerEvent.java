package com.calretro.iface.edgesynctypes;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for StudyAcquisitionTriggerEvent complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="StudyAcquisitionTriggerEvent"&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base="TriggerEvent"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="acqTypeValues" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StudyAcquisitionTriggerEvent", propOrder = {
    "acqTypeValues"
})
public class StudyAcquisitionTriggerEvent
    extends TriggerEvent
{

    // Each entry is written as its own acqTypeValues element holding the enum constant name as an
    // xs:string. An empty list writes no elements, which the schema allows since minOccurs is 0.
    @XmlSchemaType(name = "string")
    protected List<AcquisitionType> acqTypeValues;

    /**
     * Gets the value of the acqTypeValues property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the acqTypeValues property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAcqTypeValues().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AcquisitionType }
     * 
     * 
     */
    public List<AcquisitionType> getAcqTypeValues() {
        // The list is created lazily, so an object read from XML with no acqTypeValues elements
        // still returns an empty list and never null.
        if (acqTypeValues == null) {
            acqTypeValues = new ArrayList<AcquisitionType>();
        }
        // The live list is returned rather than a copy, so adding to it changes what gets
        // marshalled.
        return this.acqTypeValues;
    }

}
