package com.calretro.pacs.evo.shared.types.filter;

import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;

/**
 * This class handles the display of dropdown lists. The raw filter value may be stored as
 * "owner/listname"; if the owner is the current user only the list name is displayed, otherwise
 * the whole string.
 */
public class FilterCompoundListData extends FilterData {
    /**
     * Raw list name, possibly in the format "owner/listname".
     */
    private String listName;

    /**
     * The current user id.
     */
    private String userId;

    /**
     * @param owner to mark the local group
     * @param value of the parameter
     */
    public FilterCompoundListData(String owner, String value) {
        this.listName = value;
        this.userId = owner;
    }

    @Override
    public void parse(String filterValue) {

    }

    public String getFilterValue() {
        return listName;
    }

    /**
     * @return the name of the list to be presented on the tab to the user.
     */
    public String getFilterDisp() {

        String ret = listName;
        // Example with user "u1": "u1/work" shows "work", "u2/work" stays "u2/work", "work" stays
        // "work".
        if (!listName.contains("/") || listName.contains("/") && listName.split("/")[0].equals(userId)) {
            // Only the text up to the second slash is shown; "u1/a/b" displays as "a".
            ret = listName.split("/")[listName.contains("/") ? 1 : 0];
        }
        return ret;
    }

    @Override
    public boolean filtered(String filterValue) {
        return false;
    }

    @Override
    public boolean filtered(FilterData filter) {
        // TODO implement method
        return false;
    }

    @Override
    public int compareTo(FilterData filter) {
        // TODO implement method
        return 0;
    }

    @Override
    public boolean isNull() {
        return listName == null;
    }
}
