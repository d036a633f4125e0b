/*
 * Maps the thread-to-groups link table's columns to database names resolved through the table
 * broker at enum initialisation. Constants render as their column names. The key is thread plus
 * group, so each group appears at most once per thread.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum MsgThreadToGroupsEntityEnum implements EntityIdEnum, DVCLEntityEnum {
	threadId(ColidEnum.M011),

	groupId(ColidEnum.M041), 

	groupDeleted(ColidEnum.M042);

	
	private final static TableEnum TABLE = TableEnum.MSGTHREADTOGROUPS;

	private String fieldName;
	
	MsgThreadToGroupsEntityEnum(ColidEnum colid) {
		TableBrokerFacade tb = (TableBrokerFacade) 	Connector.getInstance().get(TableBrokerFacade.Caller);
		// Every constant repeats this broker lookup, so loading the enum triggers one getDbName
		// call per column.
		fieldName = tb.getDbName(colid.toString());
        this.colid = colid.toString();
	}
    private String colid;

    /** The column id the table broker names this column by. */
    @Override
    public String getColid() {
        return colid;
    }

    /** The database column name, as getFieldName gives it. */
    @Override
    public String getDbName() {
        return getFieldName();
    }


	public String getFieldName() {
		return fieldName;
	}
	
	@Override
	public String getTableEnvName() {
		return TABLE.getTableEnvKey();
	}
	
	@Override
	public String getIdFieldName() {
		// With thread column T and group column G the key reads "T&&G". The groupDeleted flag is
		// not part of it.
		return threadId.getFieldName() + "&&" + groupId.getFieldName() ;
	}
	
	@Override
	public String toString() {
		return getFieldName();
	}
	
	public static String tbl(){
		return TABLE.getTableSQLName();
	}
}
