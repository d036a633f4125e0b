/*
 * Maps the user-rights table's user, right-key and access-type columns to their database names via
 * the table broker, resolved once when the enum initializes. There is no single id column: the id
 * field name joins the user and right-key column names.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum UserRightsEntityEnum implements EntityIdEnum, DVCLEntityEnum {
    userId(ColidEnum.USID),
    rightkey(ColidEnum.RGHT),
    accessType(ColidEnum.ACCT);


    private static final TableEnum TABLE = TableEnum.USERRIGHTSTBL;

    private String fieldName;

    /**
     * Each constant asks the broker for its name during class initialization, so the names stay
     * fixed for the life of the class.
     */
    UserRightsEntityEnum(ColidEnum colid) {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        this.fieldName = tb.getDbName(colid.toString());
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


    public String getFieldName(){
        return fieldName;
    }

    @Override
    public String getTableEnvName(){
        return TABLE.getTableEnvKey();
    }

    @Override
    public String getIdFieldName() {
        // The key is composite: with broker names A and B for the two columns this returns A&&B,
        // user column first.
        return userId.getFieldName() + "&&" + rightkey.getFieldName();
    }

    @Override
    public String toString(){
        return getFieldName();
    }

    public static String tbl(){
        return TABLE.getTableSQLName();
    }

}
