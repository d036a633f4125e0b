/*
 * Wraps a database record as a link between an action and a filter, storing action id, filter id
 * and filter value by enum key.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.DVCLEntity;

import mellevex.layout.datasource.DBLDSRecord;

public class ActionFilterEntity extends DVCLEntity<ActionFilterEntityEnum> implements
		ActionSpecPart {
	public static final ActionFilterEntityManager MANAGER = new ActionFilterEntityManager();

	public ActionFilterEntity(DBLDSRecord rec) {
		super(rec);
	}

	public ActionFilterEntity() {
		// Starts from a blank record supplied by the shared manager instead of an existing row.
		this(MANAGER.createNewRecord());
	}

	@Override
	public String getActionId() {
		return getValue(ActionFilterEntityEnum.actionid);
	}

	@Override
	public void setActionId(String val) {
		setValue(ActionFilterEntityEnum.actionid, val);
	}

	public String getFilterId() {
		return getValue(ActionFilterEntityEnum.filterid);
	}

	public void setFilterId(String val) {
		setValue(ActionFilterEntityEnum.filterid, val);
	}

	public String getFilterValue() {
		return getValue(ActionFilterEntityEnum.filtervaule);
	}

	public void setFilterValue(String val) {
		setValue(ActionFilterEntityEnum.filtervaule, val);
	}

	@Override
	public void clearSettings() {
		setFilterId(null);
		setFilterValue(null);
	}
}
