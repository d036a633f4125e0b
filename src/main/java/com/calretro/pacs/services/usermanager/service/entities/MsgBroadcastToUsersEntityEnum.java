/*
 * Lists the columns of the table that links broadcasts to the users they are sent to. Each
 * ColidEnum code maps to a column name fetched from the table broker when the enum loads.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum MsgBroadcastToUsersEntityEnum implements EntityIdEnum, DVCLEntityEnum {

	/**
	 * userId uses code M111 while the ack enum's userId uses M131; userDeleted and userName share
	 * codes M028 and UNAM with that enum.
	 */
	userId(ColidEnum.M111),
	broadcastId(ColidEnum.M101),	
	userDeleted(ColidEnum.M028),
	userName(ColidEnum.UNAM);
	
    private static final TableEnum TABLE = TableEnum.MSGBROADCASTTOUSERS;
		
	//------------------------------------------------------------------------
	private String fieldName;

	/**
	 * Stores the code string for getColid and the resolved name for getDbName, getFieldName and
	 * toString.
	 */
	MsgBroadcastToUsersEntityEnum(ColidEnum colid) {
		TableBrokerFacade tb = (TableBrokerFacade)(Connector.getInstance().get(TableBrokerFacade.Caller));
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
		// The composite key puts broadcast first, then user, even though userId is declared first.
		return broadcastId.getFieldName() + "&&" + userId.getFieldName();
	}
	
	@Override
	public String toString()
	{
		return getFieldName();
	}
	
	public static String tbl() {
		return TABLE.getTableSQLName();
	}
	
}
