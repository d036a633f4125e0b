/*
 * Holds one FilterChoiceElem per list item and treats the first selected element as the user's
 * choice. Parsing hands the text to every element. Value, display text and comparison all go
 * through the index of that first selected element, and with no element selected the filter counts
 * as null.
 */
package com.calretro.pacs.evo.shared.types.filter;

import com.calretro.pacs.evo.shared.types.filter.string.FilterString;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;

/**
 *	Each instance of this class represents user's choice
 *	of at most one FilterChoiceElem.
 */

public class FilterSingleChoice extends FilterData {

	/**
	 * Same length as the given list, or zero for a null list; its order fixes the indices that
	 * getSelectNum and compareTo use.
	 */
	private final FilterChoiceElem[] elements;

	//--
	public FilterSingleChoice(ListItemString[] list) {
		this(list, null);
	}

	//--
	/**
	 * Constructor for creating filter when value is known.
	 *
	 * @param value String.
	 */
	//--
	public FilterSingleChoice(ListItemString[] list, String value) {
		elements = new FilterChoiceElem[(list == null) ? 0 : list.length];
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				elements[i] = new FilterChoiceElem(list[i]);
			}
		}
		if (value != null) {
			parse(value);
		}
	}

	//--
	public FilterSingleChoice(ListItemString[] list, int selNum) {
		this(list);
		// Selects exactly the element at selNum and clears the rest; an index outside the array
		// leaves none selected.
		setSelected(selNum);
	}

	//--
	@Override
	public void parse(String value) {
		for (FilterChoiceElem elem : elements) {
			// Each element gets the same text and applies it to itself; nothing here limits how
			// many elements end up selected.
			elem.parse(value);
		}
	}

	@Override
	public String getFilterValue() {
		FilterChoiceElem elem = getSelectedElement();
		return (elem == null) ? null : elem.getFilterValue();
	}

	@Override
	public String getFilterDisp() {
		FilterChoiceElem elem = getSelectedElement();
		return (elem == null) ? null : elem.getFilterDisp();
	}

	//--
	private FilterChoiceElem getSelectedElement() {
		int num = getSelectNum();
		return (num == -1) ? null : elements[num];
	}

	//--
	public int getSelectNum() {
		for (int i = 0; i < elements.length; i ++) {
			if (elements[i].isSelected()) {
				// Returns the first selected index, so if several elements are selected the later
				// ones are ignored here.
				return i;
			}
		}
		return -1;
	}

	//--
	private void setSelected(int num) {
		for (int i = 0; i < elements.length; i ++) {
			elements[i].setSelected((i == num));
		}
	}

	@Override
	public boolean filtered(String value) {
		// Wraps the raw text as a FilterString so that the type check in filtered(FilterData)
		// accepts it.
		return filtered(new FilterString(value));
	}

	@Override
	public boolean filtered(FilterData other) {
		boolean thisIsNull = isNull();
		boolean otherIsNull = (other == null) || other.isNull();
		if (thisIsNull && otherIsNull) {
			return true;
		}
		if (thisIsNull != otherIsNull) {
			return false;
		}
		if (! (other instanceof FilterString)) {
			return false;
		}
		for (FilterChoiceElem elem : elements) {
			if (elem != null) {
				// Any non-null element whose own isNull is false and that matches the other value
				// makes the result true.
				if (!elem.isNull() && elem.filtered(other)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int compareTo(FilterData other) {
		// Difference of indices: with element 2 selected and the other value equal to the key of
		// element 0 the result is 2; an unknown other value counts as -1, so a selection of 0 then
		// gives 1.
		return getSelectNum() - getNumOfValue(other.getFilterValue());
	}

	private int getNumOfValue(String value) {
		for (int i = 0; i < elements.length; i ++) {
			if (elements[i] != null) {
				String key = elements[i].getKey();
				if (key != null) {
					if (key.equals(value)) {
						return i;
					}
				}
			}
		}
		// -1 when no key equals the value, which includes a null value.
		return -1;
	}

	@Override
	public boolean isNull() {
		for (FilterChoiceElem elem : elements) {
			if (elem.isSelected()) {
				return false;
			}
		}
		return true;
	}
}
