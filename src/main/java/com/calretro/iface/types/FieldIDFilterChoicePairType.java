package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * 
 *         contains Colid and FilterType
 *         
 *         
 *       
 * 
 * <p>Java class for FieldIDFilterChoicePairType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="FieldIDFilterChoicePairType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Colid" type="{http://www.w3.org/2001/XMLSchema}token"/>
 *         &lt;element ref="FilterType"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FieldIDFilterChoicePairType", propOrder = {
    "colid",
    "filterType"
})
public class FieldIDFilterChoicePairType {
    // Token-collapsed column id, so " X " and "X" unmarshal to the same value.
    @XmlElement(name = "Colid", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String colid;
    // Holds a FilterChoiceType whose four filter fields are meant to be mutually exclusive. This
    // class does not check how many of them are set.
    @XmlElement(name = "FilterType", required = true)
    protected FilterChoiceType filterType;

    /**
     * Gets the value of the colid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getColid() {
        return colid;
    }

    /**
     * Sets the value of the colid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setColid(String value) {
        this.colid = value;
    }

    /**
     * 
     *                     one of: RawFilterType, SearchFilterType,
     *                     RangeFilterType or
     *                     DateTimeRangeFilterType
     *                     
     *                   
     * 
     * @return
     *     possible object is
     *     {@link FilterChoiceType }
     *     
     */
    public FilterChoiceType getFilterType() {
        // The returned object may have none or several filter fields set. Callers should check
        // each one rather than assume exactly one.
        return filterType;
    }

    /**
     * Sets the value of the filterType property.
     * 
     * @param value
     *     allowed object is
     *     {@link FilterChoiceType }
     *     
     */
    public void setFilterType(FilterChoiceType value) {
        this.filterType = value;
    }

}
