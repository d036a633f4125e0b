/*
 * Static helpers that turn a PriorRec's fields into display strings. Text fields go through
 * FieldTypeBase.nvlData, so a null or empty value shows as "-". The status is resolved through the
 * shared type registered for the "STAT" domain column, either as display text or as a number. The
 * two-argument getDispValue forwards the static recordList last stored by setRecordList.
 */
package com.calretro.pacs.evo.client.list.fieldtypes;

import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.list.FieldOrder;
import com.calretro.pacs.modules.gwt.descriptors.prior.PriorRec;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedst;

public class PriorFormatter {

	private static FieldOrder recordList;

	public static String getDispValue(String colId, String data) {
		return getDispValue(colId, recordList, data);
	}

	public static String getDispValue(String colId, FieldOrder recordList,
			String data) {
		// The display text comes from the shared type of the domain element for colId, so colId
		// must name a registered domain column.
		return DomainColId.getDomainElem(colId).getSharedType().displayTextMul(data);
	}

	public static String getPanm(PriorRec priorRec) {
		return FieldTypeBase.nvlData(priorRec.getPanm());
	}

	/**
	 * The STAT shared type is cast to EPTypeSharedst, so a different type registered for STAT
	 * throws ClassCastException here.
	 */
	public static int getStatNum(PriorRec priorRec) {
		return ((EPTypeSharedst) DomainColId
				.getDomainElem("STAT").getSharedType()).getNum(priorRec
				.getStat());
	}

	public static String getMody(PriorRec priorRec) {
		return FieldTypeBase.nvlData(priorRec.getMody());
	}

	public static String getDscr(PriorRec priorRec) {
		return FieldTypeBase.nvlData(priorRec.getDscr());
	}

	public static String getPhrf(PriorRec priorRec) {
		return FieldTypeBase.nvlData(priorRec.getPhrf());
	}

	public static String getPhrd(PriorRec priorRec) {
		return FieldTypeBase.nvlData(priorRec.getPhrd());
	}

	public static String getStat(PriorRec priorRec) {
		return getDispValue("STAT", priorRec.getStat());
	}

	public static void setRecordList(FieldOrder recordList) {
		PriorFormatter.recordList = recordList;
	}
}
