package com.calretro.pacs.modules.gwt.descriptors.domain;

import java.io.Serializable;
import java.util.Objects;

/**
 * Serializable pair of a column id and its filter value in the encoded text form, e.g.
 * "(0 days)()()" for a date column.
 */
public class FilterElem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String colId;
	private String value;

	public FilterElem() {
		super();
	}

	public FilterElem(String colId, String value) {
		super();
		setColId(colId);
		setValue(value);
	}

	/**
	 * From a filter written as a place token, "COLID=value": the column id is the text before the
	 * first '=', the value all after it (empty where there is no '=').
	 */
	public FilterElem(String query) {
		super();
		int pos = query.indexOf('=');
		setColId(pos < 0 ? query : query.substring(0, pos));
		setValue(pos < 0 ? "" : query.substring(pos + 1));
	}

	public String getColId() {
		return colId;
	}

	public void setColId(String colId) {
		this.colId = colId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public int hashCode() {
		return Objects.hash(colId, value);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FilterElem))
			return false;
		FilterElem other = (FilterElem) obj;
		return Objects.equals(colId, other.colId) && Objects.equals(value, other.value);
	}
}
