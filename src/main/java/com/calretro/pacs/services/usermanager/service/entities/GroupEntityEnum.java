/*
 * Maps each column of the groups table to its database column name, resolved through the table
 * broker as the enum loads. rights and hardrights are both built from GRGT, so they get the same
 * column id and the same resolved name. GroupEntityManager names its rights and hard rights
 * columns directly rather than through this enum.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum GroupEntityEnum implements EntityIdEnum, DVCLEntityEnum {

    id(ColidEnum.GRID),
    rights(ColidEnum.GRGT),
    hardrights(ColidEnum.GRGT),
    version(ColidEnum.GVER),
    locneeded(ColidEnum.GRLE),
    timezone(ColidEnum.GRTZ),
    authtarget(ColidEnum.GRAT),
    failedlogins(ColidEnum.GFAI),
    autounlock(ColidEnum.GAUL),
    forwardtargers(ColidEnum.GDEV);

    private static final TableEnum TABLE = TableEnum.GROUPSTBL;
    private String fieldName;

    /**
     * The broker lookup runs once per constant during class initialization. Constants sharing a
     * column id, such as rights and hardrights, get identical names.
     */
    private GroupEntityEnum(ColidEnum colid) {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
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
        // A one-column key, the group id column.
        return id.getFieldName();
    }

    @Override
    public String toString() {
        // Returning the column name lets a constant appear directly in SQL string concatenation.
        return getFieldName();
    }

    public static String tbl() {
        return TABLE.getTableSQLName();
    }
}
