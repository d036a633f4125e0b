/*
 * Binds a single-choice filter to the unit list EPFilterDateTime.DATE_UNIT. The constructors
 * select nothing, select by value text, select by index, or copy the index selected in another
 * choice.
 */
package com.calretro.pacs.evo.shared.types.filter.date;

import com.calretro.pacs.evo.client.list.gui.top.filter.popup.date.EPFilterDateTime;
import com.calretro.pacs.evo.shared.types.filter.FilterSingleChoice;

public class FilterRelativeDateUnit extends FilterSingleChoice {
	
	public FilterRelativeDateUnit() {
		super(EPFilterDateTime.DATE_UNIT);
	}

	public FilterRelativeDateUnit(String value) {
		super(EPFilterDateTime.DATE_UNIT, value);
	}

	public FilterRelativeDateUnit(int selNum) {
		super(EPFilterDateTime.DATE_UNIT, selNum);
	}

	/**
	 * Only the selected index is copied, and it is then looked up in DATE_UNIT, whatever list orig
	 * used.
	 */
	public FilterRelativeDateUnit(FilterSingleChoice orig) {
		super(EPFilterDateTime.DATE_UNIT, orig.getSelectNum());
	}
}
