/*
 * Names the two columns of the effective-rights search table, user id and right id, for the
 * generic entity code. Each constant resolves its database column name once, in the constructor,
 * by asking the table broker obtained through Connector, so that broker must be reachable when the
 * enum is first used. getDbName, getFieldName and toString all return that resolved name.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum UserEffectiveRightsEntityEnum implements EntityIdEnum, DVCLEntityEnum {
    userId(ColidEnum.USID),
    rightId(ColidEnum.RGHT);

    private static final TableEnum TABLE = TableEnum.SEARCHUSEREFFECTIVERIGHTS;

    private String fieldName;

    UserEffectiveRightsEntityEnum(ColidEnum colid){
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
        // Joins both column names with "&&", the same separator UserEffectiveRightsEntity uses in
        // its id text.
        return userId.getFieldName() + "&&" + rightId.getFieldName();
    }

    @Override
    public String toString() {
        return getFieldName();
    }

    public static String tbl(){
        return TABLE.getTableSQLName();
    }

}
