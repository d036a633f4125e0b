/*
 * Immutable description of what to prefetch: a list owner, the list name, how the result expands
 * and whether a lite form is wanted. It is built either from a ListDescriptor, which supplies
 * owner, name and expand mode with lite off, or from explicit values.
 */
package com.calretro.pacs.common.types;

import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.result.Result;

public class PrefetchDesc
{
    private final String owner;
    private final String listName;
    private final Result.ExpandMode expandMode;
    private final boolean isLite;

    public PrefetchDesc(ListDescriptor listDescriptor) {
        owner = listDescriptor.getListOwner();
        listName = listDescriptor.getListName();
        expandMode = listDescriptor.getExpandMode();
        isLite = false;
    }

    public PrefetchDesc(String owner, String listName, Result.ExpandMode expandMode, boolean isLite) {
        this.owner = owner;
        this.listName = listName;
        this.expandMode = expandMode;
        this.isLite = isLite;
    }

    /**
     * Owner-only form with no list name (null) and EXP_NONE expansion, so callers of getListName
     * must handle null.
     */
    public PrefetchDesc(String owner, boolean isLite){
        this.owner = owner;
        this.listName = null;
        this.expandMode = Result.ExpandMode.EXP_NONE;
        this.isLite = isLite;
    }

    public String getOwner()
    {
        return owner;
    }

    public String getListName()
    {
        return listName;
    }

    public Result.ExpandMode getExpandMode()
    {
        return expandMode;
    }

    public boolean isLite()
    {
        return isLite;
    }
}
