/*
 * Maps list-cell fields to database column names resolved through the table broker, and names the
 * table and composite id columns used by the entity manager.
 */
package com.calretro.pacs.entities.listdescriptions;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.EntityIdEnum;

public enum ListCellEntityEnum implements EntityIdEnum{
	descid("LIID"),
	cellid("LCID"),
	colid("COID"),
	cellstyle("LCST"),
	cellwidth("LCWI");

	private String fieldName;
	/**
	 * Resolves the real column name when the enum is initialised. The TableBrokerFacade must
	 * therefore be available from Connector before the first use of any constant.
	 */
	private ListCellEntityEnum(String colName) {
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		fieldName = tb.getDbName(colName);
	}
	@Override
	public String getFieldName() {
		return fieldName;
	}

	@Override
	public String getTableEnvName() {
		return "LISTCELLTBL";
	}
	@Override
	public String getIdFieldName() {
		// Joins the two key column names with "&&", matching the way ListCellEntity.getId joins
		// their values.
		return descid.getFieldName() + "&&" + cellid.getFieldName();
		
	}
}
