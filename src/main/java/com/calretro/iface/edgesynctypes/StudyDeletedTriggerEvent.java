package com.calretro.iface.edgesynctypes;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for StudyDeletedTriggerEvent complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="StudyDeletedTriggerEvent"&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base="TriggerEvent"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="deleteModes" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StudyDeletedTriggerEvent", propOrder = {
    "deleteModes"
})
public class StudyDeletedTriggerEvent
    extends TriggerEvent
{

    // Each DeleteMode entry becomes one deleteModes element holding the constant name. The list
    // may repeat values or be empty, since nothing here checks for that.
    @XmlSchemaType(name = "string")
    protected List<DeleteMode> deleteModes;

    /**
     * Gets the value of the deleteModes property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the deleteModes property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDeleteModes().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DeleteMode }
     * 
     * 
     */
    public List<DeleteMode> getDeleteModes() {
        // The list is built on first access, so an unmarshalled object with no deleteModes
        // elements returns an empty list and never null.
        if (deleteModes == null) {
            deleteModes = new ArrayList<DeleteMode>();
        }
        // Callers change the contents through this live reference, because there is no setter.
        return this.deleteModes;
    }

}
