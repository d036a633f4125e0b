package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Extends UserRequest, and these two elements are marshalled after the inherited ones, in this
 * order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "templateUser",
    "createIfNonExistent"
})
@XmlRootElement(name = "StoreUserRequest")
public class StoreUserRequest
    extends UserRequest
{

    // Optional; null when no template user is given.
    @XmlElement(name = "TemplateUser")
    protected String templateUser;
    // An omitted element yields null rather than false, so callers must decide how null is
    // handled.
    @XmlElement(name = "CreateIfNonExistent", defaultValue = "false")
    protected Boolean createIfNonExistent;

    /**
     * Gets the value of the templateUser property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTemplateUser() {
        return templateUser;
    }

    /**
     * Sets the value of the templateUser property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTemplateUser(String value) {
        this.templateUser = value;
    }

    /**
     * Gets the value of the createIfNonExistent property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isCreateIfNonExistent() {
        return createIfNonExistent;
    }

    /**
     * Sets the value of the createIfNonExistent property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setCreateIfNonExistent(Boolean value) {
        this.createIfNonExistent = value;
    }

}
