/*
 * Maps the two compound-table fields to broker-resolved column names and names the table's
 * environment key.
 */
package com.calretro.pacs.entities.listdescriptions;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.EntityEnum;

public enum ListCompoundEntityEnum implements EntityEnum{
	descid("LIID"),
	compaundid("LCCI");

	private String fieldName;
	/**
	 * Looks up the database column name through the TableBrokerFacade when the enum is first used.
	 */
	private ListCompoundEntityEnum(String colName) {
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		fieldName = tb.getDbName(colName);
	}
	@Override
	public String getFieldName() {
		return fieldName;
	}

	@Override
	public String getTableEnvName() {
		return "LISTCOMPOUNDTBL";
	}
}
