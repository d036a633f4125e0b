/*
 * Maps the columns of the deleted-message-element table to database column names resolved through
 * the table broker during enum initialisation. Constants stand for their column names in SQL text
 * through toString. tbl and getTableEnvName expose the table's SQL name and environment key.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum MsgElementDeletedEntityEnum implements EntityIdEnum, DVCLEntityEnum{

	userId(ColidEnum.M091), 

	threadId(ColidEnum.M094), 

	time(ColidEnum.M092), 

	messageId(ColidEnum.M093),

	unhide(ColidEnum.M095);


	/**
	 * Enum constants are built before this static field is assigned, so the constructor must never
	 * read TABLE; it would still be null there.
	 */
	private final static TableEnum TABLE = TableEnum.MSGELEMENTDELETED;
	
	private String fieldName;
	
	MsgElementDeletedEntityEnum(ColidEnum colid) {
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
		// The key is thread plus user, not the message column, even though the table carries
		// messageId. With names T and U it yields "T&&U".
		return threadId.getFieldName() + "&&" + userId.getFieldName();
	}
	
	@Override
	public String toString() {
		return getFieldName();
	}
	
	public static String tbl(){
		return TABLE.getTableSQLName();
	}

}
