package com.calretro.iface.edgesynctypes;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for DerivationTriggerEvent complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DerivationTriggerEvent", propOrder = { "typeValues" })
public class DerivationTriggerEvent extends TriggerEvent {

    // Each list entry is written as its own element carrying the enum name as a string; entries
    // keep insertion order and may repeat.
    @XmlSchemaType(name = "string")
    protected List<DerivationType> typeValues;

    /**
     * Gets the value of the typeValues property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the typeValues property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getTypeValues().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DerivationType }
     * 
     * 
     */
    public List<DerivationType> getTypeValues() {
        // The list is created lazily, so this getter never returns null; an empty list and an
        // absent element look alike to callers.
        if (typeValues == null) {
            typeValues = new ArrayList<DerivationType>();
        }
        return this.typeValues;
    }

}
