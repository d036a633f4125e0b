package com.calretro.iface.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *         contains one or more DerivationInfo elements
 *         
 *       
 * 
 * <p>Java class for DerivationHistoryType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="DerivationHistoryType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="DerivationInfo" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DerivationHistoryType", propOrder={
	"derivationInfo" 
})

public class DerivationHistoryType
    
{

    // The schema allows one or more DerivationInfo elements, but an empty list still marshals
    // without error, writing no DerivationInfo element at all.
    @XmlElement(name = "DerivationInfo", required = true)
    protected List<DerivationInfoType> derivationInfo;

    /**
     * Gets the value of the derivationInfo property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the derivationInfo property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDerivationInfo().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DerivationInfoType }
     * 
     * 
     */
    public List<DerivationInfoType> getDerivationInfo() {
        // Lazy creation means this getter never returns null. A message with no DerivationInfo
        // elements reads as an empty list, not as missing data.
        if (derivationInfo == null) {
            derivationInfo = new ArrayList<DerivationInfoType>();
        }
        return this.derivationInfo;
    }

}
