/*
 * Maps the LDAP configuration attributes (server URI, search base, bind, password and its version,
 * uid filter) to database column names resolved through the table broker when the enum loads; the
 * entity manager uses the constants both to read result set columns and, through toString, to
 * build SQL.
 */
package com.calretro.pacs.services.settings.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum LdapConfigurationEntityEnum implements EntityIdEnum {
	id(ColidEnum.LDID),
	serverUri(ColidEnum.LDSU),
	searchBase(ColidEnum.LDSB),
	searchBind(ColidEnum.LDSD),
	searchPassword(ColidEnum.LDSP),
	searchPwVersion(ColidEnum.LDSV),
	uidFilter(ColidEnum.LDUF),;
	
	public static final TableEnum TABLE = TableEnum.LDAPCONFTBL;
	private String fieldName;
	private LdapConfigurationEntityEnum(ColidEnum colid){
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		this.fieldName = tb.getDbName(colid.toString());
	}
	@Override
	public String getFieldName() {
		return this.fieldName;
	}
	@Override
	public String getTableEnvName() {
		return TABLE.getTableEnvKey();
	}
	@Override
	public String getIdFieldName() {
		// Every constant reports the id constant's column, the same column the manager's update
		// uses in its where clause.
		return id.getFieldName();
	}
	public String toString(){
		return this.getFieldName();
	}
	public static String tbl(){
		return TABLE.getTableSQLName();
	}
}
