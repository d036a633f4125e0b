package com.calretro.iface.types;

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
        "tableName",
        "context"
})
@XmlRootElement(name = "GetInfoRequest")
public class GetInfoRequest {

    // TableName is required and is not collapsed, so surrounding spaces are kept as sent.
    @XmlElement(name = "TableName", required = true)
    protected String tableName;
    // Context is optional and may be null.
    @XmlElement(name = "Context")
    protected MessageContextType context;

    /**
     * Gets the value of the tableName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * Sets the value of the tableName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setTableName(String value) {
        this.tableName = value;
    }

    /**
     * Gets the value of the context property.
     *
     * @return possible object is
     * {@link MessageContextType }
     */
    public MessageContextType getContext() {
        return context;
    }

    /**
     * Sets the value of the context property.
     *
     * @param value allowed object is
     *              {@link MessageContextType }
     */
    public void setContext(MessageContextType value) {
        this.context = value;
    }

}
