/*
 * Maps the columns of the message-element table to database names looked up from the table broker
 * as each constant is created. The constants render as those names, so callers can build SQL by
 * concatenation. The static tbl gives the table name, and getIdFieldName the key used by the
 * entity layer.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum MsgElementEntityEnum implements EntityIdEnum, DVCLEntityEnum{

	threadId(ColidEnum.M011), 

	messageId(ColidEnum.M021), 

	important(ColidEnum.M023), 
	
	timeCreated(ColidEnum.M024),

	senderId(ColidEnum.M025),
	
	msgText(ColidEnum.M026),

	timeModified(ColidEnum.M027),

	userDeleted(ColidEnum.M028),
	
	username(ColidEnum.UNAM);

	
	private final static TableEnum TABLE = TableEnum.MSGELEMENT;

	private String fieldName;
	
	MsgElementEntityEnum(ColidEnum colid) {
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
		// This is a single-column key, so unlike the link tables the result contains no "&&"
		// separator.
		return messageId.getFieldName();
	}
	
	@Override
	public String toString() {
		// Returning the database name means valueOf(x.toString()) finds the constant only when the
		// column name happens to equal the constant name.
		return getFieldName();
	}

	public static String tbl(){
		return TABLE.getTableSQLName();
	}
}
