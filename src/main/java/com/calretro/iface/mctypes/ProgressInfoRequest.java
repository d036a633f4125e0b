/*
 * Request that asks for the progress of one media job by a single MediaID element, on top of the
 * fields of RequestBase. It binds as the ProgressInfoRequest root element with an anonymous type.
 */
package com.calretro.iface.mctypes;

import com.calretro.iface.types.RequestBase;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Field access means JAXB reads and writes mediaID directly, so the getter and setter play no part
 * in marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mediaID"
})
@XmlRootElement(name = "ProgressInfoRequest")
public class ProgressInfoRequest
    extends RequestBase
{

    // Optional in the schema; ProgressInfo turns a null value into a permanent "missing parameter"
    // error. Whitespace is collapsed on unmarshal.
    @XmlElement(name = "MediaID")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String mediaID;

    // Returns the collapsed value: leading and trailing whitespace is removed and inner runs
    // become one space, so " x  1 " reads as "x 1".
    public String getMediaID() {
        return mediaID;
    }

    public void setMediaID(String value) {
        this.mediaID = value;
    }

}
