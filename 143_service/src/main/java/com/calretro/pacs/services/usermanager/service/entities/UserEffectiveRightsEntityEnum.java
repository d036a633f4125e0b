/*
 * Names the two columns of the effective-rights table, resolving each short column code to its
 * database name through the table broker when the enum is initialised. getIdFieldName joins them
 * with "&&", matching the entity's composite id.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.EntityEnum;

public enum UserEffectiveRightsEntityEnum implements EntityEnum {
	
	userId("USID"),
	rightId("RGHT");
	
	private String fieldName;

	private UserEffectiveRightsEntityEnum(String colid) {
		TableBrokerFacade tb=(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		this.fieldName=tb.getDbName(colid);
	}
	
	public String getFieldName() {
		return fieldName;
	}

	@Override
	public String getTableEnvName() {
		return "SEARCHUSEREFFECTIVERIGHTS";
	}

	@Override
	public String getIdFieldName() {
		return userId.getFieldName()+"&&"+rightId.getFieldName();
	}

}
