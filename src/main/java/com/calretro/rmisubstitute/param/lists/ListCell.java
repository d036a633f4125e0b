/*
 * Holds one cell of a list layout as a plain mutable bean. Every field starts null and is set only
 * through setters.
 */
package com.calretro.rmisubstitute.param.lists;

import java.io.Serializable;

/**
 * A cell (column) of a saved list's layout, as sent to a peer.
 */
public class ListCell implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This field is an Integer and may be null. ListCellFormat carries a cellid field of the same
	 * type.
	 */
	private Integer cellid;
	private String colid;
	private String cellstyle;
	private String cellwidth;

	public Integer getCellid() {
		return cellid;
	}

	public void setCellid(Integer cellid) {
		this.cellid = cellid;
	}

	public String getColid() {
		return colid;
	}

	public void setColid(String colid) {
		this.colid = colid;
	}

	public String getCellstyle() {
		return cellstyle;
	}

	public void setCellstyle(String cellstyle) {
		this.cellstyle = cellstyle;
	}

	public String getCellwidth() {
		return cellwidth;
	}

	public void setCellwidth(String cellwidth) {
		this.cellwidth = cellwidth;
	}

}
