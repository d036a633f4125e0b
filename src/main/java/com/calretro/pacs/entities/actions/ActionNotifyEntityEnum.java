/*
 * Lists the two columns of the notify action table, each resolving its database column name from a
 * column id through the table broker when the enum is first loaded.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.EntityIdEnum;

public enum ActionNotifyEntityEnum implements EntityIdEnum, DVCLEntityEnum {

	actionid("ACID"),
	email("ACEM");

	private String fieldName;

	private String colid;

	private ActionNotifyEntityEnum(String colid) {
		this.colid = colid;
		// Runs once per constant during class initialisation, so loading this enum needs the table
		// broker available from Connector.
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		this.fieldName = tb.getDbName(colid);
	}

	@Override
	public String getFieldName() {
		return fieldName;
	}

	@Override
	public String getTableEnvName() {
		return "ACTIONNOTIFYTBL";
	}

	@Override
	public String getIdFieldName() {
		return actionid.getFieldName();
	}

	@Override
	public String getColid() {
		return colid;
	}

	@Override
	public String getDbName() {
		return fieldName;
	}
}
