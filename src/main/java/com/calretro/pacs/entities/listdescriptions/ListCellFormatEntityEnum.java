/*
 * Maps the columns of the cell-format table, which stores key/value pairs for a cell identified by
 * description id and cell id, to broker-resolved database names.
 */
package com.calretro.pacs.entities.listdescriptions;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.EntityEnum;

public enum ListCellFormatEntityEnum implements EntityEnum{
	descid("LIID"),
	cellid("LCID"),
	key("LCFK"),	
	value("LCFV");
	
	private String fieldName;
	/**
	 * Column names are looked up through the TableBrokerFacade when the enum is initialised, so
	 * the broker must already be registered with Connector.
	 */
	private ListCellFormatEntityEnum(String colName) {
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		fieldName = tb.getDbName(colName);
	}
	@Override
	public String getFieldName() {
		return fieldName;
	}

	@Override
	public String getTableEnvName() {
		return "LISTCELLFORMATTBL";
	}
}
