/*
 * Holds one cell of a list description: the owning description id, the cell number, the column id,
 * and style and width strings. It is keyed by a composite of description id and cell id.
 */
package com.calretro.pacs.entities.listdescriptions;

import com.calretro.pacs.entities.BaseEntityId;

public class ListCellEntity extends BaseEntityId<String>{	
	private String descid;
	private Integer cellid;
	private String colid;
	private String cellstyle;
	private String cellwidth;
	/**
	 * Composite key joined with "&&". For example, descid "L1" and cellid 3 give "L1&&3", and null
	 * parts show up as "null".
	 */
	public String getId(){
		return descid + "&&" + cellid;
	}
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
