package com.calretro.iface.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "fieldInfo"
})
@XmlRootElement(name = "GetInfoResponse")
public class GetInfoResponse
        extends GenericResponse {

    // FieldInfo is a repeating element. Zero occurrences and an absent list both read back as an
    // empty list through the getter.
    @XmlElement(name = "FieldInfo")
    protected List<GetInfoRecordType> fieldInfo;

    /**
     * Gets the value of the fieldInfo property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the fieldInfo property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getFieldInfo().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link GetInfoRecordType }
     */
    public List<GetInfoRecordType> getFieldInfo() {
        // The list is created on first access, so getFieldInfo never returns null, and items added
        // to the returned list are marshalled. Because of this lazy creation, reading the property
        // changes the object.
        if (fieldInfo == null) {
            fieldInfo = new ArrayList<>();
        }
        return this.fieldInfo;
    }

}
