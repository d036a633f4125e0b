/*
 * Collects the header records for an export in insertion order, each built from a column ID, a
 * name, a shared type and a format string.
 */
package com.calretro.pacs.evo.shared;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExportHeaderList implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ExportHeaderRecord> list = new ArrayList<ExportHeaderRecord>();
	public ExportHeaderList() {
	}
	public List<ExportHeaderRecord> getList() {
		return list;
	}

	public void add(String colId, String name, EPTypeShared sharedType, String format) {
		list.add(new ExportHeaderRecord(colId, name, sharedType, format));
	}
	/**
	 * A null ID counts as present; any other ID is matched by a linear equals scan, so "a" on [a,
	 * b] returns true and "c" returns false.
	 */
	public boolean existColId(String colId) {
		if(colId==null)
			return true;
		for(ExportHeaderRecord rec : list) {
			if(colId.equals(rec.getColId()))
				return true;
		}
		return false;
	}

}
