/*
 * Wraps three alternative filters, a search filter, a person-name filter and a plain value filter,
 * and one of them is active at a time. parse checks the filter type carried by the incoming
 * string, switches the active index to match and passes the string to that filter only. Every
 * other FilterData method is forwarded to the active filter. As a result, this object behaves as
 * whichever filter the last parse or the constructor chose.
 */
package com.calretro.pacs.evo.shared.types.filter;

import com.calretro.pacs.evo.shared.SharedDebug;
import com.calretro.pacs.evo.shared.types.filter.string.FilterPN;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterXmlData;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterXmlFiltertype;

import java.util.EnumMap;

/**
 * A filter selecting between a search filter, a name filter and a value filter.
 */
public class FilterCustomSelect extends FilterData {

    public enum FilterIndex {
        search, name, select;
    }

    /**
     * Holds whatever the constructor receives, nulls included. The forwarding methods call the
     * selected entry without a null check, so the active entry must be non-null.
     */
    private EnumMap<FilterIndex, FilterData> filterDataMap = new EnumMap<FilterIndex, FilterData>(
            FilterIndex.class);
    private FilterIndex selected;

    /**
     * @param searchFilter for custom filters
     * @param nameFilter for pn filter
     * @param valueFilter for standard text filters
     * @param selected the active filter, the value filter if null
     */
    public FilterCustomSelect(FilterNegate searchFilter, FilterPN nameFilter, FilterNegate valueFilter,
            FilterIndex selected) {
        filterDataMap.put(FilterIndex.search, searchFilter);
        filterDataMap.put(FilterIndex.name, nameFilter);
        filterDataMap.put(FilterIndex.select, valueFilter);
        if (selected == null) {
            this.selected = FilterIndex.select;
        } else {
            this.selected = selected;
        }
    }

    private FilterData getSelectedData() {
        return filterDataMap.get(selected);
    }

    @Override
    public void parse(String filterValue) {
        // The search type is tested before the name type, so a value reported as both selects the
        // search filter; anything else falls back to the value filter.
        if (FilterXmlData.hasFilterType(FilterXmlFiltertype.searchfilter, filterValue)) {
            selected = FilterIndex.search;
        } else if (FilterXmlData.hasFilterType(FilterXmlFiltertype.pnfilter, filterValue)) {
            selected = FilterIndex.name;
        } else {
            selected = FilterIndex.select;
        }
        SharedDebug.logDebug("FilterCustomSelect.parse(" + filterValue + ") -> selected=" + selected);
        // Only the newly active filter is reparsed; the other two keep their earlier state, which
        // getFilterData and toString still show.
        filterDataMap.get(selected).parse(filterValue);
    }

    @Override
    public String getFilterValue() {
        SharedDebug.logDebug("FilterCustomSelect.getFilterValue: selected:" + selected
                + " selectedValue:" + getSelectedData().getFilterValue());
        return getSelectedData().getFilterValue();
    }

    @Override
    public String getFilterDisp() {
        SharedDebug.logDebug("FilterCustomSelect.getFilterDisp: selected:" + selected
                + " selectedDisplay:" + getSelectedData().getFilterDisp());
        return getSelectedData().getFilterDisp();
    }

    @Override
    public boolean filtered(String filterValue) {
        return getSelectedData().filtered(filterValue);
    }

    @Override
    public boolean filtered(FilterData filter) {
        return getSelectedData().filtered(filter);
    }

    @Override
    public int compareTo(FilterData filter) {
        return getSelectedData().compareTo(filter);
    }

    @Override
    public boolean isNull() {
        if (selected == null) {
            return true;
        } else {
            return getSelectedData().isNull();
        }
    }

    /**
     * @param index key value for the map of filter data types.
     * @return specific filter data type mapped to the given index.
     */
    public FilterData getFilterData(FilterIndex index) {
        // Returns the entry for any index, not only the active one.
        return filterDataMap.get(index);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("selected=" + selected);
        for (FilterIndex filterEnum : FilterIndex.values()) {
            // Reads the value of all three entries, so each of them must be non-null.
            sb.append(" " + filterEnum.name() + "=" + filterDataMap.get(filterEnum).getFilterValue());
        }
        return sb.toString();
    }
}
