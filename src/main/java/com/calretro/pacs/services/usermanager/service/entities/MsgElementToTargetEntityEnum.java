/*
 * Maps the message-element-to-target table's columns to database names that the table broker
 * resolves during enum initialisation. Each constant prints as its column name. The key spans both
 * columns, since one message may target many users.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum MsgElementToTargetEntityEnum implements EntityIdEnum, DVCLEntityEnum{

	messageId(ColidEnum.M021), 
	 
	userId(ColidEnum.M061); 

	
	private final static TableEnum TABLE = TableEnum.MSGELEMENTTOTARGET;
	
	private String fieldName;
	
	MsgElementToTargetEntityEnum(ColidEnum colid) {
		TableBrokerFacade tb = (TableBrokerFacade) 	Connector.getInstance().get(TableBrokerFacade.Caller);
		// The lookup runs once per constant, so a column renamed in the broker afterwards is not
		// seen until the class is loaded again.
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
		// The "&&" separator joins message and user column names into one string, for example
		// "M&&U".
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
