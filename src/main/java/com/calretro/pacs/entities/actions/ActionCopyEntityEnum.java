/*
 * Maps the four copy-action table fields to database column names. Each constant resolves its name
 * once, through the connector's table broker, when the enum class initializes. getTableEnvName and
 * getIdFieldName tell the managers which table to use and which column is the key.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.EntityIdEnum;

public enum ActionCopyEntityEnum implements EntityIdEnum {

	actionid("ACID"),
	targetfolder("ACTF"),
	shortcut("ACCU"),
	coercion("ACCO");

	private String fieldName;;

	private ActionCopyEntityEnum(String colid) {
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(
				TableBrokerFacade.Caller);
		fieldName = tb.getDbName(colid);
	}

	@Override
	public String getFieldName() {
		return fieldName;
	}

	@Override
	public String getTableEnvName() {
		return "ACTIONCOPYTBL";
	}

	@Override
	public String getIdFieldName() {
		return actionid.getFieldName();
	}
}
