/*
 * Orders rows given as string arrays through compareFieldArrays from IMComparator, using the sort,
 * field manager and fields passed at construction.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;

import java.util.Comparator;

public class IMArrayComparator extends IMComparator implements Comparator<String[]> {

	public IMArrayComparator(String[] sort, IMBaseFieldManager fm, String[] fields) {
		super(sort, fm, fields);
	}
	
	@Override
	public int compare(String[] row1, String[] row2) {
		return compareFieldArrays(row1, row2);
	}
}
