package com.calretro.pacs.evo.shared.types.filter;

import com.calretro.pacs.evo.shared.SharedDebug;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterXmlData;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedPN;

public class FilterChoicePNElem extends FilterChoiceElem {

    public FilterChoicePNElem(ListItemString element) {
        super(element);
    }

    /**
     * Note: This method hides the matches() method of the base class giving a different
     * implementation for matching filter and field for person name fields.
     * <p>
     * Test if field matches the filter constraints.
     * 
     * @param field field value
     * @param filter filter string as given in the query parameters
     * @return boolean true if the field value matches the filter, false otherwise
     */
    public static boolean matches(String field, String filter) {

        // Escape field as featurecondition or filtervalue
        String canonizedField = EPTypeSharedPN.canonize(field);
        // The field is canonized before escaping so both sides share one person-name form.
        String escapedField = FilterXmlData.convertFieldToFilterCondition(canonizedField);

        String unescapedFilter = filter;
        if (filter == null) unescapedFilter = "";
        // An empty filter is not canonized. A null filter reaches canonize unchanged, not as the
        // "" prepared above.
        String canonizedFilter = (("".equals(filter)) ? filter : EPTypeSharedPN.canonize(filter));

        SharedDebug.logDebug("FilterChoicePNElem.matches: filter=" + unescapedFilter + " canonizedFilter="
                + canonizedFilter + " field=" + field + " canonizedField=" + canonizedField + " escapedField="
                + escapedField);
        // An exact match is required.
        return canonizedFilter.equals(escapedField);
    }

    @Override
    public void parse(String filterValue) {

        // Redeclared so the static matches of this class is used; static methods are bound by the
        // calling class, not overridden.
        selected = (key == null ? filterValue == null : matches(key, filterValue));
    }

}
