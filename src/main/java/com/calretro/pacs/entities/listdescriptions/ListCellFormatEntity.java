package com.calretro.pacs.entities.listdescriptions;

import com.calretro.pacs.entities.BaseEntity;

/**
 * One key/value format setting of a cell of a list description, the cell named by descid and
 * cellid.
 */
public class ListCellFormatEntity extends BaseEntity {
	private String descid;
	private Integer cellid;
	private String key;
	private String value;

	public String getDescid() {
		return descid;
	}

	public void setDescid(String descid) {
		this.descid = descid;
	}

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
