package com.calretro.rmisubstitute.param.lists;

import java.io.Serializable;

/**
 * A format setting of a cell of a saved list, as sent to a peer.
 */
public class ListCellFormat implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cellid;
	private String key;
	private String value;

	public Integer getCellid() {
		return cellid;
	}

	public void setCellid(Integer cellid) {
		this.cellid = cellid;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
