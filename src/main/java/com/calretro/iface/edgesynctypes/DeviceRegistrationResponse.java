/*
 * Response body that adds one routerid element after whatever GenericResponse carries. The empty
 * XmlType name makes it an anonymous type reachable only through the DeviceRegistrationResponse
 * root element.
 */
package com.calretro.iface.edgesynctypes;

import com.calretro.iface.types.GenericResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Answer to a DeviceRegistrationRequest: the id the router was registered under.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "routerid" })
@XmlRootElement(name = "DeviceRegistrationResponse")
public class DeviceRegistrationResponse extends GenericResponse {

    // Not marked required, so it may be absent and then reads as null.
    protected String routerid;

    public String getRouterid() {
        return routerid;
    }

    public void setRouterid(String value) {
        this.routerid = value;
    }

}
