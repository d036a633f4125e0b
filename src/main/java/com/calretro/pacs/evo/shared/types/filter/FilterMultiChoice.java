/*
 * Models a multiple-choice string filter over a fixed list of items, keeping one choice element
 * for each item in item order. parse clears every selection and rebuilds the inherited
 * filterXmlData from the string. It then selects each element whose key matches one of the
 * condition parts. Person-name lists use FilterChoicePNElem, so their keys are compared after name
 * canonisation. Output joins the selected elements' keys, display texts or exact-match filters
 * with Const.FILTER_LIST_SEPARATOR. The boolean-array constructor works the other way: it sets the
 * selections first and then derives filterXmlData from them.
 */
package com.calretro.pacs.evo.shared.types.filter;

import com.calretro.pacs.evo.shared.SharedDebug;
import com.calretro.pacs.evo.shared.types.filter.string.FilterString;
import com.calretro.pacs.evo.shared.types.filter.string.FilterStringTagged;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterXmlData;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterXmlFiltertype;
import com.calretro.pacs.modules.gwt.descriptors.list.Const;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;
import com.calretro.pacs.modules.gwt.exception.EPException;

import java.util.List;

/** String filter selecting several items of a list.
 */
public class FilterMultiChoice extends FilterStringTagged {

	private final ListItemString[] listItemArray;
	private final FilterChoiceElem[] elements;

	public FilterMultiChoice(ListItemString[] data) {

		this(data, (String)null);
	}

	public FilterMultiChoice(ListItemString[] data, String filterValue) {

		this(data, filterValue, false);
	}

	/**
	 * @param data
	 * @param filterValue
	 * @param isPN true if the items are person names
	 */
	public FilterMultiChoice(ListItemString[] data, String filterValue, boolean isPN) {

		this.listItemArray = data;
		// A null item array yields no elements, so every output is null and isNull is true.
		elements = new FilterChoiceElem[data == null? 0 : data.length];
		if (isPN) {
			for (int i=0; i<elements.length; i++) {
				elements[i] = new FilterChoicePNElem(data[i]);
			}			
		} else {
			for (int i=0; i<elements.length; i++) {
				elements[i] = new FilterChoiceElem(data[i]);
			}
		}
		parse(filterValue);
	}

	/** Constructor for the filterXmlData to be generated from list of booleans selList.
	 *
	 * @param data
	 * @param selList
	 */
	public FilterMultiChoice(ListItemString[] data, boolean[] selList) {

		this(data);
		for (int i=0; i<elements.length; i++) {
			// Items beyond the end of a shorter or null selList stay unselected.
			elements[i].setSelected(selList != null && selList.length > i && selList[i]);
		}
		// The exact-match form of the selected keys becomes filterXmlData. If creating it fails,
		// only a debug line is logged, and the value left by the earlier parse stays.
		String filterValue = getProtectedValue();
		try {
			this.filterXmlData = FilterXmlData.createFilterXmlData(filterValue);
		} catch (EPException epe) {
			SharedDebug.logDebug(
				"FilterMultiChoice.constructor(list,selectedList): " + 
				"failed to create FilterXmlData from generated protected value '" + 
				filterValue + 
				"'! EPException:"+
				epe.getMessage());

		}
	}

	@Override
	public void parse(String filterValue) {

		SharedDebug.logDebug("FilterMultiChoice.parse(" + filterValue + ")");
		// Selections are cleared first so items missing from the new value end up unselected, even
		// when createFilterXmlData throws.
		setAll(false);
		try {
			this.filterXmlData = FilterXmlData.createFilterXmlData(filterValue);
			if (FilterXmlFiltertype.pnfilter.equals(filterXmlData.getFiltertype())) {
				SharedDebug.logDebug("FilterMultiChoice.parse has a name filter param!");
			}
			filterXmlData.getFilterStruct().setSelectStyle(true);
			// A null value selects nothing, although createFilterXmlData is still called with it.
			if (filterValue != null) {
				List<String> selectedItemList = filterXmlData.getConditionParts();
				String[] elems = selectedItemList.toArray(new String[selectedItemList.size()]);
				for (FilterChoiceElem elem : elements) {
					for (int i=0; i<elems.length; i++) {
						// Each parse overwrites the element's flag, so the loop stops at the first
						// matching part; without the break, a later non-matching part would clear
						// the flag.
						elem.parse(elems[i]);
						if (elem.isSelected()) {
							break;
						}
					}
				}
			}
		} catch (EPException epe) {
			SharedDebug.logDebug("FilterMultiChoice.parse(" + filterValue + "): " + 
				"EPException:"+ epe.getMessage());
		}
	}

	/** Implements the abstract method of FilterStringTagged.
	 * @param filterXmlData
	 */
	public void parse(FilterXmlData filterXmlData) {

		SharedDebug.logDebug("FilterMultiChoice.parse(" + filterXmlData + ")");
		if (filterXmlData == null) {
			// The cast picks the String overload, because a bare null would fit both parse methods
			// and be ambiguous.
			parse((String)null);
		} else {
			parse(filterXmlData.getValue());
		}
	}

	private void setAll(boolean value) {

		for (FilterChoiceElem elem : elements) {
			elem.setSelected(value);
		}
	}

	@Override
	public String getFilterValue() {

		// Example: for keys A, B and C with B and C selected, the result is "B", the separator and
		// "C"; with none selected, the result is null.
		return getFilterParam(true);
	}
	
	private String getProtectedValue() {
		return getFilterParam(true, true);
	}

	@Override
	public String getFilterDisp() {

		return getFilterParam(false);
	}

	private String getFilterParam(boolean getValue) {
		return getFilterParam(getValue, false);
	}
	
	private String getFilterParam(boolean getValue, boolean protectedValue) {

		StringBuffer sb = new StringBuffer();
		String s = null;
		for (FilterChoiceElem elem : elements) {
			String value = null;
			if (getValue) {
				if (protectedValue) {
					value = elem.getProtectedValue();
				} else {
					value = elem.getFilterValue();
				}
			} else {
				value = elem.getFilterDisp();
			}
			s = value;
			if (s != null) {
				if (sb.length() > 0) {
					sb.append(Const.FILTER_LIST_SEPARATOR);
				}
				sb.append(s);
			}
		}
		return (sb.length() == 0? null : sb.toString());
	}

	/** Returns the list items.
	 * @return
	 */
	public ListItemString[] getItemList() {

		return listItemArray;
	}

	/**
	 * @return the selection state of each list item
	 */
	public boolean[] getList() {

		// Index i matches getItemList()[i].
		boolean[] l = new boolean[elements.length];
		for (int i=0; i<elements.length; i++) {
			l[i] = elements[i].isSelected();
		}
		return l;
	}
	
	public void setNegateSelection() {

		// Flips each flag without rebuilding filterXmlData.
		if (elements != null) {
			for (FilterChoiceElem elem : elements) {
				elem.setNegateSelection();
			}
		}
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
		if (!(filter instanceof FilterString)) {
			return false;
		}
		// Matches when any selected element's key equals the argument's filter value; elements
		// with a null key are skipped.
		for (FilterChoiceElem elem : elements) {
			if (elem == null || elem.isNull()) {
				continue;
			}
			if (elem.filtered(filter)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int compareTo(FilterData filter) {

		//TODO implement method
		return 0;
	}

	@Override
	public boolean isNull() {

		// Looks only at the selection flags, not at filterXmlData.
		for (FilterChoiceElem elem : elements) {
			if (elem.isSelected()) {
				return false;
			}
		}
		return true;
	}
}
