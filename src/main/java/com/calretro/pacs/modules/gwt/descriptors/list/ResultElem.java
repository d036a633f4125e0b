/*
 * Pairs a column id with a raw string value. Both are set only through the constructor and have no
 * setters; the no-argument constructor leaves both null.
 */
package com.calretro.pacs.modules.gwt.descriptors.list;

import java.io.Serializable;

public class ResultElem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String colID;
	private String value;

	public ResultElem() {}

	public ResultElem(String colID, String value) {
		this.colID = colID;
		this.value = value;
	}

	public String getRawValue() {
		return value;
	}

	public String getColID() {
		return colID;
	}
}
