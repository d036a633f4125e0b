/*
 * Orders ListItemString entries by value, ignoring case, and puts null items and null values
 * first.
 */
package com.calretro.pacs.modules.gwt.descriptors.list;

import java.io.Serializable;
import java.util.Comparator;

public class ListItemStringComparator implements Comparator<ListItemString>, Serializable {
	private static final long serialVersionUID = 1L;

	@Override
	public int compare(final ListItemString lis1, final ListItemString lis2) {
		int returnValue = 0;

		// A null item and an item with a null value compare equal to each other. A null value
		// against "a" gives -1, and "abc" against "ABD" gives a negative result.
		if ((lis1 == null || lis1.getValue() == null)) {
			returnValue = (lis2 == null || lis2.getValue() == null) ? 0 : -1;
		} else if (lis2 == null || lis2.getValue() == null) {
			returnValue = 1;
		} else {
			returnValue = lis1.getValue().compareToIgnoreCase(lis2.getValue());
		}
		return returnValue;
	}
}
