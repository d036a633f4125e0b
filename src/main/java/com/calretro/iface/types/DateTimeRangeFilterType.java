package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Range filter on a date/time column; both bounds are optional strings, so either end may be left
 * open.
 *
 * <p>Java class for DateTimeRangeFilterType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DateTimeRangeFilterType", propOrder = {
    "from",
    "to"
})
public class DateTimeRangeFilterType {

    @XmlElement(name = "From")
    protected String from;
    @XmlElement(name = "To")
    protected String to;

    public String getFrom() {
        return from;
    }

    public void setFrom(String value) {
        this.from = value;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String value) {
        this.to = value;
    }

}
