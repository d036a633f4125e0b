package com.calretro.iface.edgesynctypes;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for StudyUpdateTriggerEvent complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="StudyUpdateTriggerEvent"&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base="TriggerEvent"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="updateTypes" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StudyUpdateTriggerEvent", propOrder = {
    "updateTypes"
})
public class StudyUpdateTriggerEvent
    extends TriggerEvent
{

    // Each StudyUpdateType entry is written as an updateTypes element containing UPDATE or
    // REINDEX.
    @XmlSchemaType(name = "string")
    protected List<StudyUpdateType> updateTypes;

    /**
     * Gets the value of the updateTypes property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the updateTypes property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getUpdateTypes().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link StudyUpdateType }
     * 
     * 
     */
    public List<StudyUpdateType> getUpdateTypes() {
        // The list is created on first use, so callers never see null, even when no updateTypes
        // elements were read.
        if (updateTypes == null) {
            updateTypes = new ArrayList<StudyUpdateType>();
        }
        // This live reference is the only way to populate updateTypes, because the class has no
        // setter.
        return this.updateTypes;
    }

}
