/*
 * Maps each column of the message-element acknowledgement table to its database column name, which
 * the table broker supplies once per constant when the enum is first initialised. Because toString
 * returns that name, a constant can be concatenated straight into SQL text. tbl and
 * getTableEnvName give the table's SQL name and its environment key.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum MsgElementAckEntityEnum implements EntityIdEnum, DVCLEntityEnum {

	messageId(ColidEnum.M021), 
	
	userId(ColidEnum.M071), 
	
	time(ColidEnum.M072),
	
	userDeleted(ColidEnum.M028), 
	
	userName(ColidEnum.UNAM);
	
	private final static TableEnum TABLE = TableEnum.MSGELEMENTACK;

	private String fieldName;
	
	MsgElementAckEntityEnum(ColidEnum colid) {
		// The broker must already be registered with the connector when this enum is first
		// touched. An exception here, such as a failed cast, surfaces as
		// ExceptionInInitializerError and leaves the whole enum unusable afterwards.
		TableBrokerFacade tb = (TableBrokerFacade) 	Connector.getInstance().get(TableBrokerFacade.Caller);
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
		// The composite key joins the message and user column names with "&&". If these map to A
		// and B, the result is "A&&B".
		return messageId.getFieldName() + "&&" + userId.getFieldName();
	}

	@Override
	public String toString() {
		return getFieldName();
	}
	
	public static String tbl(){
		return TABLE.getTableSQLName();
	}
}
