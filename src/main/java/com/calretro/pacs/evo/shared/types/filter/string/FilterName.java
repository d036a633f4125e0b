/*
 * Holds a name as five string parts and uses it as a filter. parse splits text with
 * EPTypeSharedPN.divideName and fits the result to five slots. getFilterValue joins the slots back
 * with EPTypeSharedPN.buildName. filtered and compareTo look only at parts 3 and 1, in that order,
 * while isNull and the display methods consider all five. formatNamePart wraps a part in the "..."
 * marker and is also called by FilterPN.
 */
package com.calretro.pacs.evo.shared.types.filter.string;

import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedPN;

public class FilterName extends FilterData {

    private static String    MORE_CHARS    =   "...";
    /**
     * The array exists before any constructor body runs, so parse fills it in place; the String[]
     * constructor replaces it instead.
     */
    private String[]         pn            =   new String[5];

    public FilterName() {
        this((String)null);
    }

    public FilterName(String filterValue) {
        parse(filterValue);
    }

    /**
     * Stores the caller's array itself, not a copy. The loops over indices 0 to 4 need at least
     * five entries.
     */
    public FilterName(String[] pn) {
        this.pn = pn;
    }

    public String[] getParts() {
        return pn;
    }

    @Override
    public void parse(String value) {
        String[] tokens = EPTypeSharedPN.divideName(value == null ? "" : value);
        for (int i=0;i<5;i++) {
            pn[i] = i < tokens.length ? tokens[i] : "";
        }
    }

    @Override
    public String getFilterValue() {
        return EPTypeSharedPN.buildName(pn);
    }



    @Override
    public String getFilterDisp() {
        // Skips blank parts and puts one space between the rest, so {"Smith", "", "John", "", ""}
        // gives "Smith John".
        StringBuffer sb = new StringBuffer();
        for (int i=0; i<5;i++) {
            if (notEmptyString(pn[i])) {
                if (sb.length()>0) {
                    sb.append(" ");
                }
                sb.append(pn[i]);
            }
        }
        return sb.toString();
    }


    public String getTypedName2(boolean pre,boolean post) {

        //  Two name parts, in the configured name format order, separated by ", "

        StringBuffer sb = new StringBuffer();
        // The format list gives the indices of the two parts to show. The ", " is appended even
        // when the first part is empty, so two empty parts yield ", ".
        int[] nameFormatList = EPTypeSharedPN.getNameFormatList();
        sb = formatNamePart(sb,pre,post,pn[nameFormatList[0]]).append(", ");
        sb = formatNamePart(sb,pre,post,pn[nameFormatList[1]]);
        return sb.toString();
    }

    /**
     *
     * @return Full name with all non-empty parts, separated by spaces
     */
    public String getTypedFullName(boolean pre,boolean post) {

        StringBuffer sb = new StringBuffer();
        for (int i=0;i<5;i++) {
            if (notEmptyString(pn[i])) {
                if (sb.length()>0) {
                    sb.append(" ");
                }
                sb = formatNamePart(sb,pre,post,pn[i]);
            }
        }
        return sb.toString();
    }


    /**
     * Appends to sb and returns the same buffer; a blank or null s adds nothing. With pre and post
     * both true, "Ann" becomes "...Ann...".
     */
    public StringBuffer formatNamePart(StringBuffer sb,boolean pre,boolean post, String s){
        if (notEmptyString(s)) {
            if  (pre)  {
                sb.append(MORE_CHARS);
            }
            sb.append(s);
            if (post) {
                sb.append(MORE_CHARS);
            }
        }
        return sb;
    }



    private boolean notEmptyString(String s) {
        return (s != null) && (s.trim().length() > 0);
    }


    @Override
    public boolean filtered(String value) {
        return filtered(new FilterName(value));
    }

    @Override
    public boolean filtered(FilterData other) {
        boolean thisIsNull = isNull();
        boolean otherIsNull = (other == null) || (other.isNull());
        if (thisIsNull && otherIsNull) {
            return true;
        }
        if (thisIsNull != otherIsNull) {
            return false;
        }
        if (!(other instanceof FilterName)) {
            return false;
        }
        String otherNameParts[] = ((FilterName)other).getParts();


        // Only parts 3 and 1 decide the match, each trimmed and compared ignoring case; a blank
        // part in this filter accepts any value.
        return (compareNamePart(pn[3],otherNameParts[3])
             && (compareNamePart(pn[1],otherNameParts[1])));
    }

    private boolean compareNamePart(String filterString, String dataString) {
        if ((filterString == null)||(filterString.trim().length()==0)) {
            return true;
        }
        if ((dataString == null) || (dataString.trim().length()==0)) {
            return false;
        }
        return filterString.trim().equalsIgnoreCase(dataString.trim());
    }

    @Override
    public int compareTo(FilterData other) {
        // An empty other gives 1 even when this name is also empty. Otherwise parts 3 then 1 are
        // compared through FilterString, which orders case-insensitively.
        if ((other==null)||(other.isNull())) {
            return 1;
        }
        if (isNull()) {
            return -1;
        }
        if (!(other instanceof FilterName)) {
            return -1;
        }
        String otherNamePart[] = ((FilterName)other).pn;
        int ret = new FilterString(pn[3]).compareTo(new FilterString(otherNamePart[3]));
        if (ret != 0) {
            return ret;
        }
        return new FilterString(pn[1]).compareTo(new FilterString(otherNamePart[1]));
    }

    @Override
    public boolean isNull() {
        for (int i=0; i<5;i++) {
            if (notEmptyString(pn[i])) {
                return false;
            }
        }
        return true;
    }
}
