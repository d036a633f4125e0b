/*
 * Identifies a worklist by owner and name, formats the pair as owner/name, and compares two
 * elements by both fields.
 */
package com.calretro.pacs.services.settings.client.descriptors.dashlet;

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

    // fully qualified name: owner/name
    public String toFQName() {
        // For example, owner admin and name daily give admin/daily, and a null field prints as
        // null.
        return owner +"/"+ name;
    }

    public String Owner() {
        return owner;
    }

    public void setOwner(String owner){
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
        // Throws NullPointerException when this element's owner or name is null and the other
        // object is an element.
        return owner.equals(e.owner) && name.equals(e.name);
    }
}
