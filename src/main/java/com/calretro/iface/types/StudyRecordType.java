/*
 * Binds a study record, built on RecordType, to XML as Key, Location and MultipleMount elements in
 * that order. JAXB reads and writes the fields directly, and the accessors only get and set them.
 */
package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StudyRecordType", propOrder = {
    "key",
    "location",
    "multipleMount"
})
@XmlSeeAlso({
    // Listing the subclass here means a JAXB context built from this class also knows
    // StudyWithPriorsRecordType, so an instance of it can be written and read where this type is
    // expected.
    StudyWithPriorsRecordType.class
})
public class StudyRecordType
    extends RecordType
{

    @XmlElement(name = "Key")
    protected String key;
    @XmlElement(name = "Location")
    protected String location;
    // The defaultValue only affects XML handling; the Java field itself starts null, so
    // isMultipleMount returns null until it is set or read in.
    @XmlElement(name = "MultipleMount", defaultValue = "false")
    protected Boolean multipleMount;

    public String getKey() {
        return key;
    }

    public void setKey(String value) {
        this.key = value;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String value) {
        this.location = value;
    }

    public Boolean isMultipleMount() {
        return multipleMount;
    }

    public void setMultipleMount(Boolean value) {
        this.multipleMount = value;
    }

}
