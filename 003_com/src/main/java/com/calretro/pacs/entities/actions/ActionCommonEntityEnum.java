/*
 * Maps each ActionCommonEntity field to a database column, resolving a short column code through
 * TableBrokerFacade when the enum loads. It also names the table environment and the id column for
 * the entity layer.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.EntityIdEnum;

public enum ActionCommonEntityEnum implements EntityIdEnum
{
	id("ACID"),
	type("ACTY"),
	listowner("UGID"),
	listname("LINA"),
	
	schedule("ACSC"),
	schedulehour("ACSH"),
	lastscheduled("ACLS"),
	chunksize("ACCS"),
	priors("ACPR"),
	
	creationtime("CREA"),
	status("DBST"),
	serverid("SVID"),
	lastModifyDate("LMDA");
	
	private String fieldName;
	/**
	 * Runs once per constant at class initialisation, so the TableBrokerFacade must already be
	 * reachable through the Connector, or loading the enum fails.
	 */
	ActionCommonEntityEnum(String colid)
	{
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);		
		fieldName = tb.getDbName(colid);		
	}
	
	@Override
	public String getFieldName()
	{
		return fieldName;
	}

	@Override
	public String getTableEnvName()
	{
		return "ACTIONCOMMONTBL";
	}

	@Override
	public String getIdFieldName()
	{
		return id.getFieldName();
	}
}
