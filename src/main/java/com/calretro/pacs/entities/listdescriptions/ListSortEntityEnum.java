/*
 * Maps each list-sort column to its database name for the LISTSORTTBL table, looking each one up
 * through the table broker when the enum loads; it declares no id column.
 */
package com.calretro.pacs.entities.listdescriptions;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.EntityEnum;

public enum ListSortEntityEnum implements EntityEnum, DVCLEntityEnum {
	descid("LIID"),
	order("LSOR"),
	colid("COID"),
	direction("LSDI");
	
	private String fieldName;
	/**
	 * Called m_colid since a field named colid would clash with the enum constant colid.
	 */
	private String m_colid;

	ListSortEntityEnum(String colid) {
		this.m_colid = colid;
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		this.fieldName = tb.getDbName(colid);
	}
	
	@Override
	public String getFieldName() {
		return fieldName ;
	}

	@Override
	public String getTableEnvName() {
		return "LISTSORTTBL";
	}

	@Override
	public String getColid() {
		return m_colid;
	}

	@Override
	public String getDbName() {
		return fieldName;
	}
	
}
