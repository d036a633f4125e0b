/*
 * Lists the columns of the broadcast-acknowledgement table. Each constant maps a ColidEnum code to
 * the database column name that the table broker returns when the enum loads.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum MsgBroadcastAckEntityEnum implements EntityIdEnum, DVCLEntityEnum {

	/**
	 * broadcastId shares code M101 with the id of the broadcast enum, so both resolve through the
	 * broker from the same code.
	 */
	broadcastId(ColidEnum.M101),
	userId(ColidEnum.M131),
	time(ColidEnum.M132),
	userDeleted(ColidEnum.M028),
	userName(ColidEnum.UNAM);
	
    private static final TableEnum TABLE = TableEnum.MSGBROADCASTACK;
		
	//------------------------------------------------------------------------
	private String fieldName;

	/**
	 * The broker lookup happens during enum class initialisation, so a failure here makes the
	 * whole enum unusable.
	 */
	MsgBroadcastAckEntityEnum(ColidEnum colid) {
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
		// Rows are keyed by broadcast and user together, their column names joined with &&.
		return broadcastId.getFieldName() + "&&" + userId.getFieldName();
	}
	
	@Override
	public String toString()
	{
		// Returning the column name lets constants drop directly into SQL text.
		return getFieldName();
	}
	
	public static String tbl() {
		return TABLE.getTableSQLName();
	}
	
}
