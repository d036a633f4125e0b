/*
 * Maps each conditional background column to its database name, looked up once per constant
 * through the table broker when the enum first loads, so the Connector must already supply that
 * broker by then.
 */
package com.calretro.pacs.entities.listdescriptions;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.EntityIdEnum;

public enum ListCondBgEntityEnum implements EntityIdEnum {
	descid("LIID"),
	bgcolor("BGCO"),
	condid("LBID");

	private String fieldName;

	ListCondBgEntityEnum(String colid) {
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		this.fieldName = tb.getDbName (colid);
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getTableEnvName() {
		return "LISTCONDBGTBL";
	}

	/**
	 * Joins the two key column names with "&&", the same form the entity's getId uses for its
	 * values.
	 */
	public String getIdFieldName() {
		return descid.getFieldName() + "&&" + condid.getFieldName();
	}
}
