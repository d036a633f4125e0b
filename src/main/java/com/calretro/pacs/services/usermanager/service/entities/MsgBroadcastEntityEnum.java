/*
 * Lists the columns of the broadcast message table. Each ColidEnum code is resolved to its
 * database column through the table broker when the enum first loads.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum MsgBroadcastEntityEnum implements EntityIdEnum, DVCLEntityEnum {

	/**
	 * M101 is also the code of broadcastId in the ack and to-users enums, so all three look up the
	 * same column code.
	 */
	id(ColidEnum.M101),
	msgText(ColidEnum.M102),
	timeCreated(ColidEnum.M103),
	senderId(ColidEnum.M104),
	important(ColidEnum.M105),
	timeModified(ColidEnum.M106);
	
    private static final TableEnum TABLE = TableEnum.MSGBROADCAST;
		
	//------------------------------------------------------------------------
	private String fieldName;

	/**
	 * Keeps the raw code for getColid and the broker's column name for getDbName, getFieldName and
	 * toString.
	 */
	MsgBroadcastEntityEnum(ColidEnum colid) {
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
		// A single-column key, unlike the composite keys of the ack and to-users enums.
		return id.getFieldName();
	}
	
	@Override
	public String toString()
	{
		return getFieldName();
	}
	
	/**
	 * Gives the SQL table name, while getTableEnvName gives the environment key for the same
	 * table.
	 */
	public static String tbl() {
		return TABLE.getTableSQLName();
	}
	
}
