package com.calretro.iface.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RecordType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RecordType", propOrder = {
    "field"
})
@XmlSeeAlso({
    // Listing the subtypes lets JAXB recognise them, so an xsi:type can yield a ReportRecordType
    // or StudyRecordType wherever a RecordType is declared.
    ReportRecordType.class,
    StudyRecordType.class
})
public class RecordType {

    // Required in the schema, yet an empty list is still possible through the getter.
    @XmlElement(name = "Field", required = true)
    protected List<FieldIDValuePairType> field;

    /**
     * Gets the value of the field property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the field property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getField().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link FieldIDValuePairType }
     * 
     * 
     */
    public List<FieldIDValuePairType> getField() {
        // Lazy creation gives callers a live, non-null list to fill before marshalling.
        if (field == null) {
            field = new ArrayList<FieldIDValuePairType>();
        }
        return this.field;
    }

}
