/*
 * Names the five columns of the user-workstation table and resolves each column id to its database
 * name through the table broker when the enum initializes. The row key is user id, ip and cookie
 * code. getIdFieldName joins those three column names with && in the same order
 * UserWorkstationEntity.getId joins their values, so the two line up part for part.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum UserWorkstationEntityEnum implements EntityIdEnum, DVCLEntityEnum {
    userId(ColidEnum.USID),
    ip(ColidEnum.UWIP),
    userAgent(ColidEnum.UWUA),
    cookieCode(ColidEnum.UWCC),
    signonTime(ColidEnum.UWSO);

    private static final TableEnum TABLE = TableEnum.USERWORKSTATIONTBL;

    private String fieldName;

    /**
     * A failing broker lookup here aborts the enum's class initialization, leaving every constant
     * unusable.
     */
    UserWorkstationEntityEnum(ColidEnum colid) {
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
        return userId.getFieldName() + "&&" + ip.getFieldName() + "&&" + cookieCode.getFieldName();
    }

    @Override
    public String toString(){
        return getFieldName();
    }

    public static String tbl(){
        return TABLE.getTableSQLName();
    }
}
