/*
 * A single-choice filter shown as a dropdown: each list item adds its display value with its key,
 * so dropdown index i matches list[i]. Filter data is exchanged as an index, with
 * FilterSingleChoice mapping between that index and the list. setFilter selects the stored index,
 * or the default index when given null.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup;

import com.calretro.pacs.evo.shared.types.filter.FilterSingleChoice;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;

public class EPFilterSingleChoiceCombo extends EPFilter<FilterSingleChoice> {

	private DropDown<String> listBox;
	/**
	 * A null list becomes empty; the order fixes the dropdown indexes.
	 */
	private final ListItemString[] list;
	/**
	 * Index selected when setFilter receives null; 0 unless the three-argument constructor sets
	 * it.
	 */
	private int defaultSelectNum = 0;

	//================================================================================================
	
	public EPFilterSingleChoiceCombo(ChangeHandler changeFilter,
									 ListItemString[] list,
									 int defNum) {
		this(changeFilter, list);
		// Assigned after delegation, because the this(...) call must come first.
		defaultSelectNum = defNum;
	}
	
	//================================================================================================

	public EPFilterSingleChoiceCombo(ChangeHandler changeFilter,
									 ListItemString[] pList) {
		super(changeFilter);
		list = (pList==null ? new ListItemString[0]: pList);
		
		listBox = new DropDown<String>();
		// Adding in list order keeps dropdown index i paired with list[i].
		for (ListItemString elem : list) listBox.add((String)elem.getValue(), elem.getKey());
		if (changeFilter != null) { 
			listBox.addChangeHandler(changeFilter);
		}
		listBox.addStyleName("epserv-worklist-popup-filter-Input");
		initWidget(listBox);
	}

	//================================================================================================

	@Override
	public void setFilter(FilterSingleChoice filterData) {
		listBox.setSelectedIndex(filterData == null ? defaultSelectNum : filterData.getSelectNum(), false);
	}

	//================================================================================================

	@Override
	public void setInitFilter(String value) {
		// FilterSingleChoice resolves the value against the same list into an index.
		setFilter(new FilterSingleChoice(list, value));
	}

	//================================================================================================

	@Override
	public FilterSingleChoice getFilterData() {
		// Pairs the selected index with the list so the value can be recovered.
		return new FilterSingleChoice(list, listBox.getSelectedIndex());
	}

	//================================================================================================

	@Override
	public void setFocus() {
		listBox.setFocus(true);
	}

	//================================================================================================

	@Override
	public void setEnabled(boolean enabled) {
		listBox.setEnabled(enabled);
	}
	
	//================================================================================================

	public void setSelectItem(int num) {
		// Unlike setFilter, passes only the index.
		listBox.setSelectedIndex(num);
	}
	
	//================================================================================================
	
	@Override
	public HandlerRegistration addFocusHandler(FocusHandler handler) {
		return listBox.addFocusHandler(handler);
		
	}

	//================================================================================================
	
	@Override
	public HandlerRegistration addBlurHandler(BlurHandler handler) {
		return listBox.addBlurHandler(handler);
	}

}
