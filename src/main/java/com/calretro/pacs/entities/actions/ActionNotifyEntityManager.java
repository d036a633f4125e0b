/*
 * Loads notify spec parts keyed by a single string id, with the base manager handing each record
 * to createNewEntity to build an ActionNotifyEntity.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.DVCLEntityManagerSingleStrId;

import mellevex.layout.datasource.DBLDSRecord;

public class ActionNotifyEntityManager extends DVCLEntityManagerSingleStrId<ActionNotifyEntityEnum, ActionNotifyEntity> {

	public ActionNotifyEntityManager() {
		super(ActionNotifyEntityEnum.class);
	}

	@Override
	protected ActionNotifyEntity createNewEntity(DBLDSRecord record) {
		return new ActionNotifyEntity(record);
	}
}
