package com.calretro.iface.edgesynctypes;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for StudyCorrectedTriggerEvent complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="StudyCorrectedTriggerEvent"&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base="TriggerEvent"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="typeValues" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StudyCorrectedTriggerEvent", propOrder = {
    "typeValues"
})
public class StudyCorrectedTriggerEvent
    extends TriggerEvent
{

    // Each CorrectionType entry is written as its own typeValues element using the constant name
    // as a string. Zero entries write nothing, which is valid because minOccurs is 0.
    @XmlSchemaType(name = "string")
    protected List<CorrectionType> typeValues;

    /**
     * Gets the value of the typeValues property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the typeValues property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTypeValues().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CorrectionType }
     * 
     * 
     */
    public List<CorrectionType> getTypeValues() {
        // Lazy creation means callers always get a list and never null, even when the XML carried
        // no typeValues elements.
        if (typeValues == null) {
            typeValues = new ArrayList<CorrectionType>();
        }
        // The live list is returned, so adding to it is the only way to set values, because there
        // is no setter.
        return this.typeValues;
    }

}
