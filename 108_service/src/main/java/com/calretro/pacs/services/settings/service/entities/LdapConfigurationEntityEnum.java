/*
 * Maps each LDAP configuration property to its database column name, looked up once during enum
 * initialization through the table broker obtained from Connector. The manager concatenates these
 * constants into SQL and relies on toString returning the column name; tbl gives the table's SQL
 * name.
 */
package com.calretro.pacs.services.settings.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum LdapConfigurationEntityEnum implements EntityIdEnum {
	/**
	 * serverUri is the column behind the entity's uri property, so the constant and the property
	 * names differ.
	 */
	id(ColidEnum.LDID), serverUri(ColidEnum.LDSU), searchBase(ColidEnum.LDSB), searchBind(ColidEnum.LDSD), searchPassword(
			ColidEnum.LDSP), uidFilter(ColidEnum.LDUF);

	public static final TableEnum TABLE = TableEnum.LDAPCONFTBL;

	private String fieldName;

	LdapConfigurationEntityEnum(ColidEnum colid) {
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		fieldName = tb.getDbName(colid.toString());
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getTableEnvName() {
		return TABLE.getTableEnvKey();
	}

	public String getIdFieldName() {
		return id.getFieldName();
	}

	public String toString() {
		return getFieldName();
	}

	public static String tbl() {
		return TABLE.getTableSQLName();
	}
}
