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
 *         contains Colid and Value
 *         
 *       
 * 
 * <p>Java class for FieldIDValuePairType complex type.
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FieldIDValuePairType", propOrder = {})
public class FieldIDValuePairType {

    // Token-collapsed, unlike value. Only the column id is normalized.
    @XmlElement(name = "Colid", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String colid;
    // Not a token, so leading, trailing and inner whitespace in the value are kept exactly as
    // sent.
    @XmlElement(name = "Value", required = true)
    protected String value;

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
     * Gets the value of the value property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValue(String value) {
        this.value = value;
    }

}
