/*
 * Plain string filter holding one value; it matches by exact equality and orders
 * case-insensitively.
 */
package com.calretro.pacs.evo.shared.types.filter.string;

import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;

public class FilterString extends FilterData {
    /**
     * Kept exactly as given, including surrounding spaces, which only isNull ignores.
     */
    private String filter;

    public FilterString() {
        this(null);
    }

    public FilterString(String filterValue) {
        parse(filterValue);
    }

    @Override
    public void parse(String value) {
        this.filter = value;
    }

    @Override
    public String getFilterValue() {
        return filter;
    }

    @Override
    public String getFilterDisp() {
        return getFilterValue();
    }

    @Override
    public boolean filtered(String value) {
        return filtered(new FilterString(value));
    }

    @Override
    public boolean filtered(FilterData other) {
        // Null and whitespace-only values count as empty. Two empty sides match; one empty side
        // does not.
        boolean thisIsNull = isNull();
        boolean otherIsNull = (other == null) || (other.isNull());
        if (thisIsNull && otherIsNull) {
            return true;
        }
        if (thisIsNull != otherIsNull) {
            return false;
        }
        if (!(other instanceof FilterString)) {
            return false;
        }
        FilterString otherData = (FilterString)other;
        if (otherData.filter == null) {
            return true;
        }
        // Matching is case-sensitive, so "Smith" does not match "smith".
        return otherData.filter.equals(this.filter);
    }

    @Override
    public int compareTo(FilterData other) {
        if ((other==null)||(other.isNull())) {
            return 1;
        }
        if (isNull()) {
            return -1;
        }
        if (!(other instanceof FilterString)) {
            return -1;
        }
        // Both sides are lowered before comparing, so "apple" sorts before "Banana".
        return filter.toLowerCase().compareTo(((FilterString)other).filter.toLowerCase());
    }

    @Override
    public boolean isNull() {
        return (filter == null) || (filter.trim().length()==0);
    }

}
