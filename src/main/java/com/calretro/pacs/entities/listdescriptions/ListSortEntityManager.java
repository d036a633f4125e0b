/*
 * Manages list-sort rows through the column enum given to the base class; createNewEntity wraps
 * each record read as a ListSortEntity.
 */
package com.calretro.pacs.entities.listdescriptions;

import com.calretro.pacs.entities.DVCLEntityManagerBase;

import mellevex.layout.datasource.DBLDSRecord;

public class ListSortEntityManager extends DVCLEntityManagerBase<ListSortEntityEnum, ListSortEntity> {

	public ListSortEntityManager() {
		super(ListSortEntityEnum.class);
	}

	@Override
	protected ListSortEntity createNewEntity(DBLDSRecord record) {
		return new ListSortEntity(record);
	}
}
