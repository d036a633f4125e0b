/*
 * Holds a saved list as a mutable bean. The scalar fields are set through setters. The six child
 * collections are final lists created empty, with getters and no setters. Callers fill the
 * collections by adding to the lists the getters return, and those same lists are serialized with
 * the description.
 */
package com.calretro.rmisubstitute.param.lists;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A saved list with its sorts, filters, compounds, conditional backgrounds, cells and cell
 * formats, as sent to a peer.
 */
public class ListDescription implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private String userid;
	private String name;
	private String bgcolor;
	/**
	 * Stays false until set.
	 */
	private boolean showheader;
	private String layout;
	/**
	 * The getter and setter pass the same Date object, which is mutable, so changing it changes
	 * this description.
	 */
	private Date creationTime;
	/**
	 * These lists are created at construction and never replaced, so none of the six getters
	 * returns null. They may be empty.
	 */
	private final ArrayList<ListSort> sorts = new ArrayList<ListSort>();
	private final ArrayList<ListFilter> filters = new ArrayList<ListFilter>();
	private final ArrayList<ListCompound> compounds = new ArrayList<ListCompound>();
	private final ArrayList<ListCondBg> condBgs = new ArrayList<ListCondBg>();
	private final ArrayList<ListCell> cells = new ArrayList<ListCell>();
	private final ArrayList<ListCellFormat> cellFormats = new ArrayList<ListCellFormat>();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBgcolor() {
		return bgcolor;
	}

	public void setBgcolor(String bgcolor) {
		this.bgcolor = bgcolor;
	}

	public boolean isShowheader() {
		return showheader;
	}

	public void setShowheader(boolean showheader) {
		this.showheader = showheader;
	}

	public String getLayout() {
		return layout;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	/**
	 * Returns the live list typed as List, so an add or remove here changes the description
	 * directly.
	 */
	public List<ListSort> getSorts() {
		return sorts;
	}

	public List<ListFilter> getFilters() {
		return filters;
	}

	public List<ListCompound> getCompounds() {
		return compounds;
	}

	public List<ListCondBg> getCondBgs() {
		return condBgs;
	}

	public List<ListCell> getCells() {
		return cells;
	}

	public List<ListCellFormat> getCellFormats() {
		return cellFormats;
	}

}
