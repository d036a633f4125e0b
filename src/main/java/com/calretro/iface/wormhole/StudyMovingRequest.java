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
 *     &lt;extension base="RequestBase">
 *       &lt;sequence>
 *         &lt;element name="Study" type="study"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"study"})
@XmlRootElement(name = "StudyMovingRequest")
public class StudyMovingRequest
        extends RequestBase {

    @XmlElement(name = "Study", required = true)
    protected String study;


    public String getStudy() {
        return study;
    }


    public void setStudy(String value) {
        this.study = value;
    }
}
