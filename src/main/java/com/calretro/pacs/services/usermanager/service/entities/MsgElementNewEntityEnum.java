/*
 * Maps the two columns of the new-message-element table to broker-resolved database names. Each
 * constant's toString gives its column name for SQL building. The composite key covers both
 * columns, so a row is identified by message and user together.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum MsgElementNewEntityEnum implements EntityIdEnum, DVCLEntityEnum{
	
	messageId(ColidEnum.M021), 

	userId(ColidEnum.M081);


	private final static TableEnum TABLE = TableEnum.MSGELEMENTNEW;
	
	private String fieldName;
	
	MsgElementNewEntityEnum(ColidEnum colid) {
		TableBrokerFacade tb = (TableBrokerFacade) 	Connector.getInstance().get(TableBrokerFacade.Caller);
		// The colid text is both the broker lookup key and the value getColid later returns, so
		// the two always come from the same ColidEnum.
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
		// Both columns make up the key. For names M and U the result is "M&&U".
		return messageId.getFieldName() + "&&" + userId.getFieldName() ;
	}
	
	@Override
	public String toString() {
		return getFieldName();
	}
	
	public static String tbl(){
		return TABLE.getTableSQLName();
	}
}
