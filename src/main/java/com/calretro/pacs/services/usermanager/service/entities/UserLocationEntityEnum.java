/*
 * Lists the columns of the user-location table, and each constant keeps its column id and the
 * database column name the table broker returns for it. The table's environment key and SQL name
 * come from TableEnum.USERLOCATIONTBL, and the id column is that of the id constant. toString
 * gives the column name, so a constant can be concatenated straight into SQL.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum UserLocationEntityEnum implements EntityIdEnum, DVCLEntityEnum {
    id(ColidEnum.ULID),
    userId(ColidEnum.ULUI),
    locationId(ColidEnum.ULLI),
    userLocDef(ColidEnum.ULDU);


    private static final TableEnum TABLE = TableEnum.USERLOCATIONTBL;

    private String fieldName;

    /**
     * Runs while the enum class initializes, so the connector and its table broker must be
     * reachable before any constant is first used.
     */
    UserLocationEntityEnum(ColidEnum colid) {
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
        return id.getFieldName();
    }

    @Override
    public String toString(){
        return getFieldName();
    }

    public static String tbl(){
        return TABLE.getTableSQLName();
    }




}
