package com.calretro.iface.wormhole;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType xmlns="http://www.w3.org/2001/XMLSchema">
 *   &lt;complexContent>
 *     &lt;extension base="ResponseBase">
 *       &lt;sequence>
 *         &lt;element name="IntValue" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "intValue"
})
@XmlRootElement(name = "TransactionTestResponse")
public class TransactionTestResponse
        extends ResponseBase {

    @XmlElement(name = "IntValue")
    protected int intValue;


    public int getIntValue() {
        return intValue;
    }


    public void setIntValue(int value) {
        this.intValue = value;
    }
}
