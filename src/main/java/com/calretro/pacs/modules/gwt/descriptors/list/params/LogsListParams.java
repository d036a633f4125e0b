/*
 * Parameters for the logs list. Fixed layout and id column, no row selection through the getter,
 * no header collapse, and a collect flag that the copy constructor carries over.
 */
package com.calretro.pacs.modules.gwt.descriptors.list.params;

import com.calretro.pacs.modules.gwt.descriptors.list.ListType;

import java.io.Serializable;

public class LogsListParams extends ListParams implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean collect = false;
	
	public LogsListParams() {
		super(ListType.LOGS);
	}

	public LogsListParams(final LogsListParams listParams) {
		super(listParams);
		collect = listParams.collect;
	}

	@Override
	public String getLayout() {
		return "schLog";
	}
	
	/**
	 * The override hides whatever setSelectionType stored, though equals and copy still use the
	 * stored field.
	 */
	@Override
	public SelectionType getSelectionType() {
		return SelectionType.NONE;
	}

	@Override
	public boolean isHeaderCollapsable() {
		return false;
	}

	@Override
	public boolean isRowsExpandable() {
		return true;
	}

	public boolean isCollect() {
		return collect;
	}

	public void setCollect(boolean collect) {
		this.collect = collect;
	}

	@Override
	public String getIdColid(){
		return "0LID";
	}
}
