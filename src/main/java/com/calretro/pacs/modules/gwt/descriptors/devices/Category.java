/*
 * Plain serializable record of a device category: an id, a name, the parent's id and name, and a
 * resource number, each with a getter and setter. The parent is held as an id and a name, not as a
 * Category, and nothing here keeps the two in step.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices;

import java.io.Serializable;

/**
 * A device category; a category may have a parent category.
 */
public class Category implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * These are Integer rather than int, so each may be null, and callers that unbox them need to
     * allow for that.
     */
    private Integer id;
    private String name;
    private Integer parentId;
    private String parentName;
    private Integer resourceNo;

    public Category() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public Integer getResourceNo() {
        return resourceNo;
    }

    public void setResourceNo(Integer resourceNo) {
        this.resourceNo = resourceNo;
    }
}
