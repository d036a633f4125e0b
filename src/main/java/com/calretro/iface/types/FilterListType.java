package com.calretro.iface.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *         contains one or more Filter { FieldIDFilterChoicePairType }
 *         elements
 *         
 *       
 * 
 * <p>Java class for FilterListType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="FilterListType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="Filter" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FilterListType", propOrder = {
    "filter"
})
public class FilterListType {

    // At least one Filter is expected. Entries keep document order.
    @XmlElement(name = "Filter", required = true)
    protected List<FieldIDFilterChoicePairType> filter;

    /**
     * Gets the value of the filter property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the filter property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getFilter().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link FieldIDFilterChoicePairType }
     * 
     * 
     */
    public List<FieldIDFilterChoicePairType> getFilter() {
        // Never returns null. An empty list marshals with no Filter element, which breaks the
        // one-or-more rule.
        if (filter == null) {
            filter = new ArrayList<FieldIDFilterChoicePairType>();
        }
        return this.filter;
    }

}
