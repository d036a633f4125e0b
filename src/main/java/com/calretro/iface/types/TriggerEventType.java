/*
 * Describes an event as an Event name, a required Time stamp and any number of Property entries,
 * written in that order.
 */
package com.calretro.iface.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TriggerEventType", propOrder = {
    "event",
    "time",
    "property"
})
public class TriggerEventType {

    @XmlElement(name = "Event", required = true)
    protected String event;
    // Kept as XMLGregorianCalendar so the xs:dateTime value keeps its own fields, including an
    // optional time-zone offset, and the field is null until set or read in.
    @XmlElement(name = "Time", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar time;
    @XmlElement(name = "Property")
    protected List<PropertyType> property;

    public String getEvent() {
        return event;
    }

    public void setEvent(String value) {
        this.event = value;
    }

    public XMLGregorianCalendar getTime() {
        return time;
    }

    public void setTime(XMLGregorianCalendar value) {
        this.time = value;
    }

    // Never returns null: an absent list is created empty on first call, and the same live list is
    // returned after that, so properties are added to it directly.
    public List<PropertyType> getProperty() {
        if (property == null) {
            property = new ArrayList<PropertyType>();
        }
        return this.property;
    }

}
