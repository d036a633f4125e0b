/*
 * Resolves the three column names of the action-to-study link table from their short codes through
 * TableBrokerFacade when the enum loads, and reports the table environment name.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.EntityEnum;

public enum ActionAddStudyIdEntityEnum implements EntityEnum
{
	actionid("ACID"),
	studyid("SYUI"),
	adddate("ADDD");
	
	private String fieldName;
	/**
	 * The TableBrokerFacade must be registered with the Connector before this enum is first used.
	 */
	ActionAddStudyIdEntityEnum(String colid)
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

		return "ACTIONADDSTUDYIDTBL";
	}
}
