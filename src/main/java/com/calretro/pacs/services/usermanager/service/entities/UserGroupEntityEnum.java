/*
 * Names the two columns of the user-to-group table for the generic entity code: a user id column
 * and a group id column. Each constant's database column name is resolved once in the constructor
 * through the table broker from Connector, and getDbName, getFieldName and toString return it.
 * getIdFieldName joins both names with "&&" for the composite id.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum UserGroupEntityEnum implements EntityIdEnum, DVCLEntityEnum {
    userId(ColidEnum.UGUI),
    groupId(ColidEnum.UGGI);

    private static final TableEnum TABLE = TableEnum.USERGROUPTBL;

    private String fieldName;

    UserGroupEntityEnum(ColidEnum colid){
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


    public  String getFieldName(){
        return fieldName;
    }

    @Override
    public  String getTableEnvName(){
        return TABLE.getTableEnvKey();
    }

    @Override
    public String getIdFieldName() {
        return userId.getFieldName()+"&&"+groupId.getFieldName();
    }

    @Override
    public String toString() {
        return getFieldName();
    }

    /**
     * Gives the SQL table name, while getTableEnvName gives the environment key for the same
     * table.
     */
    public static String tbl(){
        return TABLE.getTableSQLName();
    }
}
