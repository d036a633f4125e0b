package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for GetInfoRecordType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GetInfoRecordType", propOrder = {
        "colid",
        "uilabel",
        "vr",
        "editable",
        "filterType"
})
public class GetInfoRecordType {

    // Only Colid is collapsed as a token. Uilabel, VR, Editable and FilterType keep their
    // whitespace exactly as sent.
    @XmlElement(name = "Colid", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String colid;
    // The element is required by the schema, but this class does not check it, so an unmarshalled
    // record may still hold null here.
    @XmlElement(name = "Uilabel", required = true)
    protected String uilabel;
    // The XML element is "VR", and its accessors are getVR and setVR rather than getVr, so
    // reflection-based tools will see the property name that way.
    @XmlElement(name = "VR", required = true)
    protected String vr;
    // Editable and FilterType are plain strings, not booleans or enums, so any value passes
    // through unchecked.
    @XmlElement(name = "Editable", required = true)
    protected String editable;
    @XmlElement(name = "FilterType", required = true)
    protected String filterType;

    /**
     * Gets the value of the colid property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getColid() {
        return colid;
    }

    /**
     * Sets the value of the colid property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setColid(String value) {
        this.colid = value;
    }

    /**
     * Gets the value of the uilabel property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getUilabel() {
        return uilabel;
    }

    /**
     * Sets the value of the uilabel property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setUilabel(String value) {
        this.uilabel = value;
    }

    /**
     * Gets the value of the vr property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getVR() {
        return vr;
    }

    /**
     * Sets the value of the vr property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setVR(String value) {
        this.vr = value;
    }

    /**
     * Gets the value of the editable property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getEditable() {
        return editable;
    }

    /**
     * Sets the value of the editable property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setEditable(String value) {
        this.editable = value;
    }

    /**
     * Gets the value of the filterType property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getFilterType() {
        return filterType;
    }

    /**
     * Sets the value of the filterType property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setFilterType(String value) {
        this.filterType = value;
    }

}
