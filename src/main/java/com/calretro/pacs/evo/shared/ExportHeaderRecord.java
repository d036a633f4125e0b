/*
 * Holds one export column's ID, display name, shared type and format string, plus a num that
 * callers set; the type is serializable.
 */
package com.calretro.pacs.evo.shared;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;

import java.io.Serializable;

public class ExportHeaderRecord implements Serializable {

	private static final long serialVersionUID = 1L;
	private String colId;
	private String name;
	private EPTypeShared sharedType;
	private String formatString;
	private int num;
	/**
	 * The no-argument form leaves every reference field null and num at 0, unlike the
	 * four-argument form.
	 */
	public ExportHeaderRecord() {
	}
	public ExportHeaderRecord(String colId, String name, EPTypeShared sharedType, String formatString) {
		super();
		this.colId = colId;
		this.name = name;
		this.sharedType = sharedType;
		this.formatString = formatString;
		// num stays -1 until setNum is called.
		this.num = -1;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public String getColId() {
		return colId;
	}
	public String getName() {
		return name;
	}
	public EPTypeShared getSharedType() {
		return sharedType;
	}
	public String getFormatString() {
		return formatString;
	}
	
}
