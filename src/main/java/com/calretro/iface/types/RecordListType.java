package com.calretro.iface.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RecordListType complex type: the rows of a query result.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RecordListType", propOrder = {
    "record"
})
public class RecordListType {

    // Optional and repeatable; zero records gives an empty list, not null.
    @XmlElement(name = "Record")
    protected List<RecordType> record;

    // Returns the live list, created lazily, so records are added to it.
    public List<RecordType> getRecord() {
        if (record == null) {
            record = new ArrayList<RecordType>();
        }
        return this.record;
    }

}
