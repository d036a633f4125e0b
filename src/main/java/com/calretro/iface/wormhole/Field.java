package com.calretro.iface.wormhole;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Field complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="Field">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Colid" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Value" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Field", propOrder = {
    "colid",
    "value"
})
public class Field {

    // Colid is required and comes first; Value may be left out.
    @XmlElement(name = "Colid", required = true)
    protected String colid;
    // Optional, so it reads null when the element is absent.
    @XmlElement(name = "Value")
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
