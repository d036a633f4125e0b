/*
 * Maps the session table's columns to database column names that the table broker resolves once
 * per constant while the enum initialises. SessionEntity uses these constants as keys for every
 * getValue and setValue call. toString renders a constant as its column name for SQL text, and tbl
 * and getTableEnvName identify the table.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum SessionEntityEnum implements EntityIdEnum, DVCLEntityEnum{

	userId(ColidEnum.USID), 

	signStat(ColidEnum.SSGS), 

	ipAddr(ColidEnum.SIPA), 
	
	workstationId(ColidEnum.SWSI),

	sid(ColidEnum.SSID), 
	
	signOn(ColidEnum.SSON), 
	
	signOff(ColidEnum.SSOF),

	lastSeen(ColidEnum.SLSE),

	others(ColidEnum.SOTH),
	
	locationId(ColidEnum.SLOC),
	
	timeZoneId(ColidEnum.STMZ);
	
	private final static TableEnum TABLE = TableEnum.SESSIONTBL;
	
	private String fieldName;
	
	SessionEntityEnum(ColidEnum colid) {
		TableBrokerFacade tb = (TableBrokerFacade) 	Connector.getInstance().get(TableBrokerFacade.Caller);
		// If the broker maps a colid to nothing, the matching SessionEntity accessor works against
		// whatever column name the broker returned.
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
	public String getTableEnvName()
	{
		return TABLE.getTableEnvKey();
	}
	
	@Override
	public String getIdFieldName() {
		// A session row is identified by its session id alone, not by user, so one user can hold
		// several session rows.
		return sid.getFieldName();
	}
	
	@Override
	public String toString() {
		// SQL built by concatenation gets the database column name, not the constant name such as
		// sid.
		return getFieldName();
	}

	public static String tbl(){
		return TABLE.getTableSQLName();
	}
}
