package com.calretro.pacs.evo.shared.types.filter;

import com.calretro.pacs.evo.shared.SharedDebug;
import com.calretro.pacs.evo.shared.types.filter.string.FilterString;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterXmlData;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedFilterStringPart;

/** Single selectable element of a choice filter.
 */
public class FilterChoiceElem extends FilterData {

	/** Key used in condition filter string
	 */
	protected final String key;

	/** Value displayed on ListPanel.
	 */
	protected final String disp;

	/**
	 * Selection is set by parse or the setters; the key and display text stay fixed after
	 * construction.
	 */
	protected boolean selected = false;
	
	public FilterChoiceElem(ListItemString element) {

		key = (element == null? null : element.getKey());
		disp = (element == null? null : (String) element.getValue());
	}

	/** Test if field matches the filter constraints.
	 * The matching criteria here is that the filter must exact match the field.
	 * @param field field value
	 * @param filter filter string as given in the query parameters
	 * @return boolean true if the field value matches the filter, false otherwise
	 */
	public static boolean matches(String field, String filter) {
		// Escape field as filter condition; a missing filter is compared as empty string.
		
		String escapedField=FilterXmlData.convertFieldToFilterCondition(field);
		
		// A null filter is compared as "", so it matches only a field whose escaped form is empty.
		String unescapedFilter = filter;
		if (filter==null) unescapedFilter = "";
		
		SharedDebug.logDebug("FilterChoiceElem.matches: filter="+unescapedFilter+" field="+field+" escapedField="+escapedField);
		// An exact match is required.
		return unescapedFilter.equals(escapedField);
	}
	
	@Override
	public void parse(String filterValue) {

		// With a null key the element is selected only by a null value; otherwise the key must
		// match exactly.
		selected = (key == null? 
			filterValue == null : 
			matches(key,filterValue));
	}
	
	@Override
	public String getFilterValue() {

		return getFilterParam(true);
	}
	
	/** Same as getFilterValue, but marks a PN as getting quoted.
	 * @return the exact matching filter of the key if selected, null otherwise
	 */
	public String getProtectedValue() {
		// Unlike getFilterValue, the key is wrapped as an exact-match filter, and only while
		// selected.
		if (selected) {
			return SharedFilterStringPart.mkExactMatchingFilter(key, false);
		} else {
			return null;
		}
	}

	@Override
	public String getFilterDisp() {

		return getFilterParam(false);
	}

	protected String getFilterParam(boolean displayKey) {

		// The value uses the key and the display uses the list text; both are null when
		// unselected.
		return (selected? (displayKey? key : disp) : null);
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
    public void setNegateSelection() {
        selected = !selected;
    }
    
    public String getKey() {
        return key;
    }
	
	@Override
	public boolean filtered(String filterValue) {

		return filtered(new FilterString(filterValue));
	}

	@Override
	public boolean filtered(FilterData filter) {

		boolean thisNull = isNull();
		boolean argNull = (filter == null || filter.isNull());
		if (thisNull && argNull) {
			return true;
		}
		if (thisNull != argNull) {
			return false;
		}
		// Besides a non-null key, the element must be selected and the argument must be a
		// FilterString whose value equals the key.
		if (!selected || !(filter instanceof FilterString)) {
			return false;
		}
		return key.equals(filter.getFilterValue());
	}

	public int compareTo(FilterData filter) {

		// A null key sorts before everything, including another null-key element.
		if (key == null) {
			return -1;
		}
		if (!(filter instanceof FilterString)) {
			return -1;
		}
		return key.compareTo(((FilterString)filter).getFilterValue());
	}
	
	@Override
	public boolean isNull() {

		return (key == null);
	}
}
