package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Returned dataset which is in the form of any other table
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "data"
})
@XmlRootElement(name = "QueryResponse")
public class QueryResponse
    extends GenericResponse
{

    // Required; the result rows use the same record list shape as any other table.
    @XmlElement(name = "Data", required = true)
    protected RecordListType data;

    /**
     * Gets the value of the data property.
     * 
     * @return
     *     possible object is
     *     {@link RecordListType }
     *     
     */
    public RecordListType getData() {
        return data;
    }

    /**
     * Sets the value of the data property.
     * 
     * @param value
     *     allowed object is
     *     {@link RecordListType }
     *     
     */
    public void setData(RecordListType value) {
        this.data = value;
    }

}
