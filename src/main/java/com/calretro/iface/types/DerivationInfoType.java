package com.calretro.iface.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * 
 *         consists of an operation name as well as 1-n pairs of
 *         old/new UIDs
 *         
 *         
 *       
 * 
 * <p>Java class for DerivationInfoType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="DerivationInfoType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="DerivationOperation" type="{http://www.w3.org/2001/XMLSchema}token"/>
 *         &lt;element name="OriginalUid" type="{http://www.w3.org/2001/XMLSchema}token" maxOccurs="unbounded"/>
 *         &lt;element name="NewUid" type="{http://www.w3.org/2001/XMLSchema}token" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DerivationInfoType", propOrder = {
    "derivationOperation",
    "originalUid",
    "newUid"
})
public class DerivationInfoType {

    // CollapsedStringAdapter trims the value and collapses inner whitespace runs, so "  a   b "
    // unmarshals as "a b".
    @XmlElement(name = "DerivationOperation", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String derivationOperation;
    // Each entry is collapsed on its own. The order of OriginalUid elements in the XML is kept in
    // the list.
    @XmlElement(name = "OriginalUid", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected List<String> originalUid;
    // The list size is not tied to originalUid here. Any pairing of old and new UIDs by index is
    // left to the caller.
    @XmlElement(name = "NewUid", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected List<String> newUid;

    /**
     * Gets the value of the derivationOperation property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDerivationOperation() {
        return derivationOperation;
    }

    /**
     * Sets the value of the derivationOperation property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDerivationOperation(String value) {
        this.derivationOperation = value;
    }

    /**
     * Gets the value of the originalUid property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the originalUid property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getOriginalUid().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getOriginalUid() {
        // Created on first access, so adding to the returned list is the only way to fill this
        // field.
        if (originalUid == null) {
            originalUid = new ArrayList<String>();
        }
        return this.originalUid;
    }

    /**
     * Gets the value of the newUid property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the newUid property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getNewUid().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getNewUid() {
        // Same lazy creation as originalUid. The two lists are created separately and can differ
        // in length.
        if (newUid == null) {
            newUid = new ArrayList<String>();
        }
        return this.newUid;
    }

}
