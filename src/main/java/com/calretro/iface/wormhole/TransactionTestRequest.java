package com.calretro.iface.wormhole;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType xmlns="http://www.w3.org/2001/XMLSchema">
 *   &lt;complexContent>
 *     &lt;extension base="RequestBase">
 *       &lt;sequence>
 *         &lt;element name="Force" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="SleepMillis" type="{http://www.w3.org/2001/XMLSchema}positiveInteger" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "force",
        "sleepMillis"
})
@XmlRootElement(name = "TransactionTestRequest")
public class TransactionTestRequest
        extends RequestBase {

    @XmlElement(name = "Force")
    protected boolean force;
    @XmlElement(name = "SleepMillis")
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger sleepMillis;


    public boolean isForce() {
        return force;
    }


    public void setForce(boolean value) {
        this.force = value;
    }


    public BigInteger getSleepMillis() {
        return sleepMillis;
    }


    public void setSleepMillis(BigInteger value) {
        this.sleepMillis = value;
    }
}
