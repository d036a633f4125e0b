/*
 * Maps each LDAP configuration field to its real column name, resolved once through the table
 * broker while the enum initialises, and exposes the table through tbl and getTableEnvName.
 * Because toString returns the column name, constants can be concatenated straight into SQL.
 */
package com.calretro.pacs.services.settings.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

/**
 * The enum contains all entity fields with their actual column names
 */
public enum LdapConfigurationEntityEnum implements EntityIdEnum {
	id(ColidEnum.LDID),
	serverUri(ColidEnum.LDSU),
	searchBase(ColidEnum.LDSB),
	searchBind(ColidEnum.LDSD),
	searchPassword(ColidEnum.LDSP),
	searchPwVersion(ColidEnum.LDSV),
	uidFilter(ColidEnum.LDUF);

	public static final TableEnum	TABLE	= TableEnum.LDAPCONFTBL;
	private String					fieldName;

	/**
	 * A failing broker lookup here aborts class initialisation, and every constant is then
	 * unusable.
	 */
	LdapConfigurationEntityEnum(final ColidEnum colid) {
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		fieldName = tb.getDbName(colid.toString());
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getTableEnvName() {
		return TABLE.getTableEnvKey();
	}

	/**
	 * Any constant returns the same value, the id column.
	 */
	public String getIdFieldName() {
		return id.getFieldName();
	}

	@Override
	public String toString() {
		return getFieldName();
	}

	public static String tbl() {
		return TABLE.getTableSQLName();
	}

}
