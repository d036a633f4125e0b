/*
 * Maps the columns of the group-rights table to database column names via the table broker when
 * the enum loads. Its key spans the group id and right key columns joined with "&&", the form
 * CompositeKeyEntityManager splits to build its WHERE clause. ids passed to that manager must then
 * read "group&&right" in the same order.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum GroupRightsEntityEnum implements EntityIdEnum, DVCLEntityEnum {

    /**
     * Built from GRID, the same column id as GroupEntityEnum.id, so both resolve to the same
     * column name.
     */
    groupId(ColidEnum.GRID),
    rightkey(ColidEnum.RGHT),
    accessType(ColidEnum.ACCT);

    private static final TableEnum TABLE = TableEnum.GROUPRIGHTSTBL;
    private String fieldName;

    private GroupRightsEntityEnum(ColidEnum colid) {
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

    // composite key: field names joined by "&&"
    @Override
    public String getIdFieldName() {
        // groupId comes first, so a composite id must put the group value before the right key.
        // For example "admins&&view" binds "admins" to the group column.
        return groupId.getFieldName()+"&&"+rightkey.getFieldName();
    }

    @Override
    public String toString() {
        return getFieldName();
    }

    public static String tbl() {
        return TABLE.getTableSQLName();
    }
}
