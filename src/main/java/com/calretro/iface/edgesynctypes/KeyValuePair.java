/*
 * JAXB pair that maps a DicomResourceType key to an int count, written as key and then value.
 */
package com.calretro.iface.edgesynctypes;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One resource of a DICOM device: the resource type and its count.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "KeyValuePair", propOrder = { "key", "value" })
public class KeyValuePair {

    // Required, and as an object reference it is null until set.
    @XmlElement(required = true)
    protected DicomResourceType key;
    // A primitive int, so a missing value element leaves the count at 0.
    protected int value;

    public DicomResourceType getKey() {
        return key;
    }

    public void setKey(DicomResourceType value) {
        this.key = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

}
