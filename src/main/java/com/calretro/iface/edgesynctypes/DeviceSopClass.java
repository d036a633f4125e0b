/*
 * JAXB type that holds a uid element and then a name element, in that order, read and written
 * through the fields.
 */
package com.calretro.iface.edgesynctypes;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A SOP class a DICOM device accepts, by UID and name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DeviceSopClass", propOrder = { "uid", "name" })
public class DeviceSopClass {

    // Both elements are required by the schema, but the setters do no checking, so code can still
    // set null.
    @XmlElement(required = true)
    protected String uid;
    @XmlElement(required = true)
    protected String name;

    public String getUid() {
        return uid;
    }

    public void setUid(String value) {
        this.uid = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

}
