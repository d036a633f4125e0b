/*
 * JAXB type for a device category. Field access means the annotated fields, not the getters, drive
 * marshalling, and propOrder fixes the element order as id, name, parentId, parentName,
 * resourceNo.
 */
package com.calretro.iface.edgesynctypes;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The category of a device, with its parent category and number of resources.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Category", propOrder = { "id", "name", "parentId", "parentName", "resourceNo" })
public class Category {

    // Required in the schema, but as an Integer it stays null in memory until something sets it.
    @XmlElement(required = true)
    protected Integer id;
    @XmlElement(required = true)
    protected String name;
    // parentId and parentName carry no required flag, so either may be absent and then stays null.
    protected Integer parentId;
    protected String parentName;
    // A primitive int, so an absent resourceNo element reads as 0 rather than null.
    protected int resourceNo;

    public Integer getId() {
        return id;
    }

    public void setId(Integer value) {
        this.id = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer value) {
        this.parentId = value;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String value) {
        this.parentName = value;
    }

    public int getResourceNo() {
        return resourceNo;
    }

    public void setResourceNo(int value) {
        this.resourceNo = value;
    }

}
