/*
 * String search filter made of a search mode and a search text, backed by the XML filter form in
 * the inherited filterXmlData. The edit constructor builds the XML from the mode mark and the
 * text. The parse methods build the XML first and then derive type and text from its filter
 * struct, so after parsing the XML is what those fields reflect. filtered applies the mode to an
 * upper-cased FilterString value.
 */
package com.calretro.pacs.evo.shared.types.filter.string;

import com.calretro.pacs.evo.shared.SharedDebug;
import com.calretro.pacs.evo.shared.types.filter.FilterDummy;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterXmlData;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterXmlFiltertype;
import com.calretro.pacs.modules.gwt.descriptors.filter.StringFilterSearchOption;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.modules.gwt.exception.EPException;

public class FilterStringSearchType extends FilterStringTagged {
    private static final FilterXmlFiltertype FILTERTYPE = FilterXmlFiltertype.searchfilter;

    /**
     * Search mode that decides how filtered compares; null makes the filter count as empty.
     */
    private StringFilterSearchOption type;
    private FilterDummy text;

    public FilterStringSearchType() {
        this((String)null);
    }

    public FilterStringSearchType(String filterValue) {
        // Will convert FORJE to XML Filterstruct representation
        parse(filterValue);
    }

    /**
     * Will convert Edit to XML Filterstruct representation
     * @param type the filtertype
     * @param text the rest of the filtervalue
     */
    public FilterStringSearchType(StringFilterSearchOption type, FilterDummy text) {
        // A null type throws NullPointerException at getMark, while a null text gives a null
        // expression. Negation is always passed as false here.
        this.type = type;
        this.text = text;
        String strictness = type.getMark();
        String expression = text==null?null:text.getFilterValue();
        try {
            // convert EDIT to XML Filterstruct
            filterXmlData = FilterXmlData.createSearchFilterFromEdit(false,strictness,expression);
        } catch(EPException e) {
            SharedDebug.logDebug("FilterStringSearch(StringFilterSearchOption,FilterDummy) parse error: "+e.getMessage());
        }
    }

    /**
     * Will parse Forje Filterstruct to XML Filterstruct format
     * @param value FORJE represented Filterstruct
     */
    @Override
    public void parse(String value) {
        // The fields below are set from whatever filterXmlData holds, whether or not this
        // conversion succeeded.
        try {
            // Convert Forje Set-Representation to XML Filterstruct
            filterXmlData = FilterXmlData.createFilterXmlData(value);
            SharedDebug.logDebug("FilterStringSearch.parse(String) value '"+value+"' to filterXmlData '"+filterXmlData+"'");
        } catch(EPException e) {
            SharedDebug.logDebug("FilterStringSearch(String) parse error: "+e.getMessage());
        }
        // update local wrapper objects from XML definition...
        type = StringFilterSearchOption.convertSign(EPTypeShared.convertSearchMode(filterXmlData.getFilterStruct().getStrictness()));
        // type comes from the struct's strictness through the search-mode conversions; text comes
        // from its condition with false passed.
        text = new FilterDummy(filterXmlData.getFilterStruct().getCondition(false));
    }

    /**
     * Will parse XML filterstruct to XML filterstuct format
     * @param xmlData XML represented Filterstruct
     */
    @Override
    public void parse(FilterXmlData xmlData) {
        try {
            // Control sanity
            filterXmlData = FilterXmlData.createFilterXmlData(xmlData.getValue());
            SharedDebug.logDebug("FilterStringSearchType parse(xmlData="+xmlData+") to "+filterXmlData);
        } catch(EPException e) {
            SharedDebug.logDebug("FilterStringSearch(FilterXmlData) parse error: "+e.getMessage());
        }
        // update local wrapper objects from XML definition...
        type = StringFilterSearchOption.convertSign(EPTypeShared.convertSearchMode(filterXmlData.getFilterStruct().getStrictness()));
        text = new FilterDummy(filterXmlData.getFilterStruct().getCondition(false));
    }

    @Override
    public String getFilterDisp() {
        // Shows the mode mark directly followed by the text, using "" for a missing part.
        String additionalText = (type==null)?"":type.getMark();
        String filterText = (text==null)?"":text.getFilterDisp();
        return additionalText + filterText;
    }

    public StringFilterSearchOption getType() {
        return type;
    }

    public FilterDummy getFilterText() {
        return text;
    }

    @Override
    public boolean filtered(String value) {
        // The raw value is wrapped as a FilterString so it passes the type check in filtered.
        return filtered(new FilterString(value));
    }

    @Override
    public boolean filtered(FilterData other) {
        /* Test if other can be filtered using this filter
         *
         */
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
        // The value is upper-cased and all trailing '^' characters are removed. So "SMITH^^"
        // becomes "SMITH", which BEGINS with text "smi" accepts because the text is upper-cased
        // too.
        String otherString = ((FilterString)other).getFilterValue().toUpperCase();
        while (otherString.endsWith("^")) {
            otherString = otherString.substring(0,otherString.length()-1);
        }
        String filterString = (text==null)?"":text.getFilterValue().toUpperCase();
        // Comparison ignores case but does not trim, so leading or trailing spaces on either side
        // count.
        switch(type) {
        case BEGINS :
            return otherString.startsWith(filterString);
        case CONTAINS :
            return otherString.indexOf(filterString) >= 0;
        case EQUAL :
            return otherString.equals(filterString);
        default :
            return false;

        }
    }

    @Override
    public int compareTo(FilterData other) {
        // All instances compare equal.
        return 0;
    }

    @Override
    public boolean isNull() {
        // Empty when the mode, the text or its value is missing, or when the value is only
        // whitespace.
        return ((type == null) || (text==null) || (text.getFilterValue() == null) || (text.getFilterValue().trim().length()==0));
    }
}
