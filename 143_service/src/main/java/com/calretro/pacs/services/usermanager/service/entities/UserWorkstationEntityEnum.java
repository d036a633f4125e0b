/*
 * Maps the three workstation fields to database column names, looked up through the table broker,
 * and names the environment key USERWORKSTATIONTBL for the table. The composite id field name
 * joins the user and ip column names with "&&", just as UserWorkstationEntity builds its id.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.EntityEnum;

public enum UserWorkstationEntityEnum implements EntityEnum {
	
	userId("USID"), 
	ip("UWIP"), 
	signonTime("UWSO");

	private String fieldName;
	
	/**
	 * Runs once per constant when the enum class is first loaded, so the broker must be available
	 * then; an exception here stops the enum from loading.
	 */
	UserWorkstationEntityEnum(String colid) {
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		this.fieldName = tb.getDbName(colid);
	}
	
	public String getFieldName() {
		return fieldName;
	}
	
	@Override
	public String getTableEnvName() {
		return "USERWORKSTATIONTBL";
	}
	
	@Override
	public String getIdFieldName() {
		return userId.getFieldName()+"&&"+ip.getFieldName();
	}
}
