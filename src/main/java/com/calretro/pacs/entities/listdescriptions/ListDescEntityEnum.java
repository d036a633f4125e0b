package com.calretro.pacs.entities.listdescriptions;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.EntityIdEnum;

public enum ListDescEntityEnum implements EntityIdEnum {
	id ("LIID"), //id
	type("LDTY"), //list type
	userid ("UGID"), //user id
	name ("LINA"), //list name
	bgcolor ("BGCO"), //background color for list
	showheader ("LISH"), //if header should be  shown
	layout ("LILA"), //list layout
	creationtime ("CREA"),
	status("DBST"); //status of the list

	private String fieldName;

	ListDescEntityEnum(String colid) {
		final TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		fieldName = tb.getDbName (colid);
	}

	@Override
	public String getFieldName() {
		return fieldName;
	}

	@Override
	public String getTableEnvName() {
		return "LISTDESCRIPTIONTBL";
	}

	@Override
	public String getIdFieldName() {
		return id.getFieldName();
	}

}
