package com.calretro.iface.edgesynctypes;

import com.calretro.iface.types.RequestBase;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "routernm", "routerst" })
@XmlRootElement(name = "DeviceRegistrationRequest")
public class DeviceRegistrationRequest extends RequestBase {

    // Both elements are required by the schema, yet the setters accept null; a null field is
    // simply left out when marshalled.
    @XmlElement(required = true)
    protected String routernm;
    // Element order in XML follows propOrder, so routernm always comes before routerst.
    @XmlElement(required = true)
    protected String routerst;

    /**
     * Gets the value of the routernm property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getRouternm() {
        return routernm;
    }

    /**
     * Sets the value of the routernm property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setRouternm(String value) {
        this.routernm = value;
    }

    /**
     * Gets the value of the routerst property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getRouterst() {
        return routerst;
    }

    /**
     * Sets the value of the routerst property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setRouterst(String value) {
        this.routerst = value;
    }

}
