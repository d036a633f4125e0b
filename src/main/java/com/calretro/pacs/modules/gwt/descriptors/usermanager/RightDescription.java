/*
 * Pairs a Right with a built-in flag, a display name and a description, and sorts by display name.
 * compareTo uses String.compareTo, so ordering is case-sensitive and both display names must be
 * non-null. update overwrites all four fields from another description while keeping this object,
 * so existing references to it see the new values.
 */
package com.calretro.pacs.modules.gwt.descriptors.usermanager;

import com.calretro.pacs.modules.gwt.session.right.Right;

import java.io.Serializable;

public class RightDescription implements Serializable, Comparable<RightDescription> {

    private static final long serialVersionUID = 1L;

    private Right right;
    private boolean builtIn;
    private String displayName;
    private String description;

    public RightDescription (){}

    public RightDescription(Right right, boolean builtin, String displayName, String description) {
        this.right = right;
        this.builtIn = builtin;
        this.displayName = displayName;
        this.description = description;
    }

    public Right getRight () {
        return this.right;
    }

    public boolean isBuiltIn () {
        return this.builtIn;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription () {
        return description;
    }

    @Override
    public int compareTo(RightDescription o) {
        return this.displayName.compareTo(o.displayName);
    }

    public void update(RightDescription rightDesc) {
        this.right = rightDesc.right;
        this.builtIn = rightDesc.builtIn;
        this.displayName = rightDesc.displayName;
        this.description = rightDesc.description;
    }

}
