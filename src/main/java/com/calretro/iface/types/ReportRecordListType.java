package com.calretro.iface.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ReportRecordListType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReportRecordListType", propOrder = {
    "record"
})
public class ReportRecordListType {

    // Optional and repeatable; zero records gives an empty list, not null.
    @XmlElement(name = "Record")
    protected List<ReportRecordType> record;

    /**
     * Gets the value of the record property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the record property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRecord().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ReportRecordType }
     * 
     * 
     */
    public List<ReportRecordType> getRecord() {
        // Lazy creation means the getter never returns null.
        if (record == null) {
            record = new ArrayList<ReportRecordType>();
        }
        return this.record;
    }

}
