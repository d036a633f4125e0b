package com.calretro.pacs.evo.shared.types.filter.string;

import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterXmlData;

/**
 * A string filter class that can parse XML filterstruct values
 * and returns the XML filterstruct value from getFilterValue().
 *
 * @see FilterStringSearchType
 */
public abstract class FilterStringTagged extends FilterData {
    /**
     * The stored form; null until a parse or constructor sets it, and then getFilterValue returns
     * null.
     */
    protected FilterXmlData filterXmlData;

    public abstract void parse(FilterXmlData filterXmlData);

    @Override
    public String getFilterValue() {
        if (filterXmlData == null)
            return null;

        String value = filterXmlData.getValue();
        return value;
    }

    public FilterXmlData getFilterXmlData() {
        return filterXmlData;
    }

}
