/*
 * Maps each field of the compress-data action table to its database column name. Each constant
 * looks up its column once, through the connector's table broker, when the enum class initializes,
 * so that broker must be reachable before the enum is first used.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.EntityIdEnum;

public enum ActionCompressDataEntityEnum implements EntityIdEnum {

	actionid("ACID"),
	compressiontype("ACDT"),
	overriderule("ACOR"),
	gainrate("ACGR");

	private String fieldName;;

	private ActionCompressDataEntityEnum(String colid) {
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
		return "ACTIONCOMPDATATBL";
	}

	@Override
	public String getIdFieldName() {
		return actionid.getFieldName();
	}
}
