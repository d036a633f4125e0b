/*
 * Name filter that pairs a negatable search mode with a five-part name and keeps the XML filter
 * form in the inherited filterXmlData. The edit constructor builds that XML from the negation
 * flag, the mode mark and the name value. The parse methods go the other way, rebuilding
 * searchType and name from parsed XML. getFilterDisp adds "..." markers according to the mode.
 * filtered matches name parts 3 and 1 by the mode and inverts the outcome when negated.
 */
package com.calretro.pacs.evo.shared.types.filter.string;

import com.calretro.pacs.evo.shared.SharedDebug;
import com.calretro.pacs.evo.shared.types.filter.FilterLocalizationEnum;
import com.calretro.pacs.evo.shared.types.filter.FilterLocalizationIf;
import com.calretro.pacs.evo.shared.types.filter.FilterNegate;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterXmlData;
import com.calretro.pacs.modules.gwt.descriptors.filter.StringFilterSearchOption;
import com.calretro.pacs.modules.gwt.exception.EPException;

public class FilterPN extends FilterStringTagged {

    /**
     * Gives the localized empty-name text and negation prefix; getFilterDisp calls it in those
     * cases.
     */
    private FilterLocalizationIf loc;
    private FilterNegate searchType;
    private FilterName name;

    public FilterPN() {
        this(null,null);
    }

    public FilterPN(FilterLocalizationIf loc, String filterValue) {
        this.loc = loc;
        parse(filterValue);
    }

    /**
     * searchType must hold a FilterStringSearchType child, or the cast throws ClassCastException.
     * A build failure is only logged and leaves filterXmlData unchanged.
     */
    public FilterPN(FilterLocalizationIf loc, FilterNegate searchType, FilterName name) {
        this.loc = loc;
        this.searchType = searchType;
        this.name = name;
        String strictness = ((FilterStringSearchType)searchType.getChild()).getType().getMark();
        String nakedNameValue = name.getFilterValue();
        try {
            filterXmlData = FilterXmlData.createPNFilterFromEdit(searchType.isNegated(),strictness,nakedNameValue);
            SharedDebug.logDebug("FilterPN(loc,negate,name): converted negated="+searchType.isNegated()+" strict="+strictness+" nakedNameValue="+nakedNameValue+" to FilterXmlData.value='"+filterXmlData.getValue()+"'");
        } catch (EPException e) {
            SharedDebug.logDebug("FilterPN(loc,negate,name): Could not parse name filter nakedNameValue="+nakedNameValue+". Error: " + e.getMessage());
        }
    }


    public FilterNegate getSearchType() {
        return searchType;
    }

    public FilterName getName() {
        return name;
    }

    @Override
    public void parse(String value) {
        // Parse from Forje to XML elements
        try {
            filterXmlData = FilterXmlData.createFilterXmlData(value);
            SharedDebug.logDebug("FilterPN.parse(String): parse value '"+value+"' to filterXmlData '"+filterXmlData+"'");
        } catch (EPException e) {
            SharedDebug.logDebug("FilterPN.parse(String): Could not parse pnfilter expression '"+value+"' Error: " + e.getMessage());
        }
    	// Runs whether or not the parse above succeeded, so searchType and name are rebuilt from
    	// whatever filterXmlData holds at this point.
    	searchType = new FilterNegate(loc,new FilterStringSearchType(), filterXmlData);
        name = new FilterName(filterXmlData.getConditionNameParts().toArray(new String[0]));
    }

    @Override
    public void parse(FilterXmlData xmlData) {
        // Reparses the XML text instead of keeping xmlData, so the stored object is built fresh
        // from its value.
        try {
            // Control sanity
            filterXmlData = FilterXmlData.createFilterXmlData(xmlData.getValue());
            SharedDebug.logDebug("FilterPN(FilterXmlData) parse '"+xmlData+"' to '"+filterXmlData+"'");
        } catch (EPException e) {
            SharedDebug.logDebug("FilterPN(FilterXmlData): Could not parse pnfilter expression '"+xmlData.getValue()+"' Error: "
                    + e.getMessage());
        }
    	searchType = new FilterNegate(loc,new FilterStringSearchType(), filterXmlData);
        name = new FilterName(filterXmlData.getConditionNameParts().toArray(new String[0]));
    }

    @Override
    public String getFilterDisp() {
        // BEGINS marks only the end as open, CONTAINS both ends, EQUAL neither. For CONTAINS,
        // parts Smith and John show as "...Smith... ...John...".
        boolean pre = false;
        boolean post = false;
        FilterData child = searchType.getChild();
        if (child instanceof FilterStringSearchType) {
            StringFilterSearchOption st = ((FilterStringSearchType)child).getType();
            if (StringFilterSearchOption.BEGINS == st) {
                post = true;
            } else if (StringFilterSearchOption.CONTAINS == st) {
                pre = true;
                post = true;
            }
        }

        String ret = null;
        String disp = name.getFilterDisp();
        SharedDebug.logDebug("Name filter display: '"+disp+"'");
        // With no name parts, the localized empty-name text is shown instead, still wrapped in the
        // mode markers.
        if ((disp == null) || (disp.trim().length()==0)) {
            // Empty name type
            StringBuffer sb = new StringBuffer();
            sb = name.formatNamePart(sb,pre,post,loc.getMessage(FilterLocalizationEnum.EMPTY_NAME));
            ret = sb.toString();
        } else {
            ret = name.getTypedFullName(pre,post);
        }

        if (searchType.isNegated()) {
            ret = loc.getMessage(FilterLocalizationEnum.NOT) + " " + (ret == null ? "" : ret);
        }
        return ret;
    }

    @Override
    public boolean filtered(String value) {
        return filtered(new FilterName(value));
    }

    @Override
    public boolean filtered(FilterData other) {
        boolean isNegated = searchType.isNegated();
        boolean thisIsNull = isNull();
        boolean otherIsNull = (other == null) || (other.isNull());

        // When both sides are empty, the filter matches unless it is negated. When exactly one
        // side is empty, it matches only if negated.
        if (thisIsNull && otherIsNull) {
            return !isNegated;
        }
        if (thisIsNull != otherIsNull) {
            return isNegated;
        }
        // A non-name value, or a child that is not a search type, is rejected before negation is
        // applied, so negating does not turn these into matches.
        if (!(other instanceof FilterName)) {
            return false;
        }
        String otherNameParts[] = ((FilterName)other).getParts();
        String nameParts[] = name.getParts();
        FilterData child = searchType.getChild();
        if (!(child instanceof FilterStringSearchType)) {
            return false;
        }

        StringFilterSearchOption filterType = ((FilterStringSearchType)child).getType();
        // Parts 3 and 1 must both satisfy the mode. For example, BEGINS with part 3 "sm" accepts
        // "Smith" because the lowered "smith" starts with "sm".
        boolean ret = (compareWithCondition(nameParts[3],
                                            otherNameParts[3], filterType)
             && (compareWithCondition(nameParts[1],
                                      otherNameParts[1], filterType)));

        return isNegated ? !ret : ret;
    }


    private boolean compareWithCondition(String filterString,
                                         String dataString,
                                         StringFilterSearchOption type) {
        // A blank filter part places no constraint, while a blank data part fails any non-blank
        // filter part.
        if ((filterString == null)||(filterString.trim().length()==0)) {
            return true;
        }
        if ((dataString == null) || (dataString.trim().length()==0)) {
            return false;
        }
        switch(type) {
        case BEGINS :
            return dataString.trim().toLowerCase().startsWith(filterString.toLowerCase());
        case CONTAINS :
            return dataString.trim().toLowerCase().indexOf(filterString.toLowerCase()) > -1;
        case EQUAL :
            return filterString.trim().equalsIgnoreCase(dataString.trim());
        default:
            return false;
        }
    }

    @Override
    public int compareTo(FilterData other) {
        // Every pair compares as equal, so a stable sort keeps FilterPN items in their existing
        // order.
        return 0;
    }

    @Override
    public boolean isNull() {
        // Ignores searchType, so a negated filter with an empty name still counts as null.
        return (name == null || name.isNull());
    }

}
