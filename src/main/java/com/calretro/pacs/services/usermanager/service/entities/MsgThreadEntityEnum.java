/*
 * Maps the message-thread table's columns to database column names fetched from the table broker
 * while the enum initialises. toString yields those names for SQL text. tbl and getTableEnvName
 * give the table's SQL name and environment key.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum MsgThreadEntityEnum implements EntityIdEnum, DVCLEntityEnum{
	
	threadId(ColidEnum.M011),
	
	timeCreated(ColidEnum.M012),
	
	lastModified(ColidEnum.M013);
	
	
	private final static TableEnum TABLE = TableEnum.MSGTHREAD;

	private String fieldName;
	
	MsgThreadEntityEnum(ColidEnum colid) {
		TableBrokerFacade tb = (TableBrokerFacade) 	Connector.getInstance().get(TableBrokerFacade.Caller);
		// The broker answer is stored unchanged, so if it returns null, toString and getFieldName
		// return null too.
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
	public String getIdFieldName(){
		// The thread column alone identifies a row, so no "&&" join is needed here.
		return threadId.getFieldName();
	}
	
	@Override
	public String toString() {
		return getFieldName();
	}
	
	public static String tbl(){
		return TABLE.getTableSQLName();
	}
}
