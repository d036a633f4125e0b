/*
 * Names the three columns of the report-printing action table; each constant asks the table broker
 * for the database name of its column id.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.EntityIdEnum;

public enum ActionPrintRepEntityEnum implements EntityIdEnum {

	actionid("ACID"),
	printimages("ACPI"),
	printers("ACPT");

	private String fieldName;

	private ActionPrintRepEntityEnum(String colid) {
		// Runs per constant when the enum is first loaded, so Connector's table broker must be
		// available then.
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		fieldName = tb.getDbName(colid);
	}

	@Override
	public String getFieldName() {
		return fieldName;
	}

	@Override
	public String getTableEnvName() {
		return "ACTIONPRINTREPTBL";
	}

	@Override
	public String getIdFieldName() {
		return actionid.getFieldName();
	}

}
