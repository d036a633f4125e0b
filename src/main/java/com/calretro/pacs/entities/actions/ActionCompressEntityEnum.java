/*
 * Maps the two compress-action table fields to database column names. Each constant looks up its
 * name once, through the connector's table broker, during enum initialization. getIdFieldName
 * reuses the column of the actionid constant.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.EntityIdEnum;

public enum ActionCompressEntityEnum implements EntityIdEnum {

	actionid("ACID"),
	compressmode("ACCM");

	private String fieldName;;

	private ActionCompressEntityEnum(String colid) {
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
		return "ACTIONCOMPTBL";
	}

	@Override
	public String getIdFieldName() {
		return actionid.getFieldName();
	}
}
