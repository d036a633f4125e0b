/*
 * Maps the thread-to-users link table's columns to broker-resolved database names, built once as
 * the enum initialises. toString gives the column name for SQL building. The key pairs thread and
 * user.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum MsgThreadToUsersEntityEnum implements EntityIdEnum, DVCLEntityEnum {

	threadId(ColidEnum.M011), 

	userId(ColidEnum.M051), 

	userDeleted(ColidEnum.M028),

	userName(ColidEnum.UNAM);

	
	private final static TableEnum TABLE = TableEnum.MSGTHREADTOUSERS;

	private String fieldName;
	
	MsgThreadToUsersEntityEnum(ColidEnum colid) {
		TableBrokerFacade tb = (TableBrokerFacade) 	Connector.getInstance().get(TableBrokerFacade.Caller);
		// The cast assumes the connector returns a TableBrokerFacade for this caller key. Anything
		// else throws during class initialisation.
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
		// Only thread and user form the key; userDeleted and userName are ordinary columns.
		// Example: "T&&U".
		return threadId.getFieldName() + "&&" + userId.getFieldName() ;
	}
	
	@Override
	public String toString() {
		return getFieldName();
	}
	
	public static String tbl(){
		return TABLE.getTableSQLName();
	}
}
