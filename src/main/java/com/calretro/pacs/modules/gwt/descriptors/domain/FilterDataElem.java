/*
 * Serializable pair binding a column id to the FilterData set on it; the no-argument constructor
 * leaves both fields null, and the two-argument one goes through the setters.
 */
package com.calretro.pacs.modules.gwt.descriptors.domain;

import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;

import java.io.Serializable;

public class FilterDataElem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String colId;
	private FilterData value;
	
	public FilterDataElem() {
		super();
	}
	
	public FilterDataElem(String colId, FilterData value) {
		super();
		setColId(colId);
		setValue(value);
	}

	public String getColId() {
		return colId;
	}
	
	public void setColId(String colId) {
		this.colId = colId;
	}

	public FilterData getValue() {
		return value;
	}
	
	public void setValue(FilterData value) {
		this.value = value;
	}
}
