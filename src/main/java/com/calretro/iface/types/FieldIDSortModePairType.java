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
 *         contains Colid and SortMode
 *         
 *       
 * 
 * <p>Java class for FieldIDSortModePairType complex type.
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FieldIDSortModePairType", propOrder = {})
public class FieldIDSortModePairType {

    // Trimmed and collapsed on unmarshal. The empty propOrder lets Colid and SortMode appear in
    // either order.
    @XmlElement(name = "Colid", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String colid;
    // Free-form token. No check of the allowed sort values happens in this class.
    @XmlElement(name = "SortMode", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String sortMode;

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
     * Gets the value of the sortMode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSortMode() {
        return sortMode;
    }

    /**
     * Sets the value of the sortMode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSortMode(String value) {
        this.sortMode = value;
    }

}
