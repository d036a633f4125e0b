package com.calretro.iface.mctypes;

import com.calretro.iface.types.GenericResponse;
import com.calretro.iface.types.RecordListType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "data"
})
@XmlRootElement(name = "MediaQueryResponse")
public class MediaQueryResponse
    extends GenericResponse
{

    // Required, and set only on successful query responses.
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
