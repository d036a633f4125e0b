/*
 * Maps the search-acknowledgement table's columns to database names resolved through the table
 * broker during enum initialisation. Each constant prints as its column name. The key covers all
 * four columns, so a user gets a separate row for every name and birth-date filter and timestamp
 * combination.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum SearchAcknowledgementEntityEnum implements EntityIdEnum, DVCLEntityEnum{

	userId(ColidEnum.USID),

	filterName(ColidEnum.AK01), 

	filterDob(ColidEnum.AK02),

	ackTimestamp(ColidEnum.AK03);


	private final static TableEnum TABLE = TableEnum.SEARCHACKNOWLEDGEMENT;

	private String fieldName;
	
	SearchAcknowledgementEntityEnum(ColidEnum colid) {
		TableBrokerFacade tb = (TableBrokerFacade) 	Connector.getInstance().get(TableBrokerFacade.Caller);
		// Unlike the message tables, this one keys on the USID column id for its user column.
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
		// All four column names are joined in declaration order. With names A, B, C and D the
		// result is "A&&B&&C&&D".
		return 	userId.getFieldName() + "&&" + filterName.getFieldName() + "&&" + 
				filterDob.getFieldName() + "&&" + ackTimestamp.getFieldName();
	}

	@Override
	public String toString() {
		return getFieldName();
	}

	public static String tbl(){
		return TABLE.getTableSQLName();
	}
}
