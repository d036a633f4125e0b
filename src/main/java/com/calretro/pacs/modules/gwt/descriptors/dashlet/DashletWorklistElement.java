/*
 * Identifies a worklist by its owner and name, compares two worklists on both fields, and formats
 * one as owner/name.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import java.io.Serializable;

public class DashletWorklistElement implements Serializable {
    private String owner;
    private String name;

    public DashletWorklistElement() {
    }

    public DashletWorklistElement(String owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    /**
     * For example, owner admin and name urgent give admin/urgent, and a null field is printed as
     * null.
     */
    public String toFQName() {
        return owner + "/" + name;
    }

    public String Owner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String Name() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof DashletWorklistElement)) {
            return false;
        }
        DashletWorklistElement e = (DashletWorklistElement) other;
        // Equality needs both owner and name to match, and a null owner or name on this object
        // throws NullPointerException.
        return owner.equals(e.owner) && name.equals(e.name);
    }
}
