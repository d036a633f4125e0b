/*
 * Maps each column of the AccessUserNameView table to its database column name, which is resolved
 * once when the enum class loads. Constants built with a column id get their name from the table
 * broker. firstname and lastname use their own constant names and keep a null column id. toString
 * returns the column name, so a constant can be concatenated straight into SQL.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum AccessUserNameViewEntityEnum implements EntityIdEnum, DVCLEntityEnum {
    
    userid(ColidEnum.USID),
    username(ColidEnum.UNAM),
    firstname(),
    lastname();

    private static final TableEnum TABLE = TableEnum.AccessUserNameView;
    private String fieldName;

    /**
     * Runs during class initialization, so the table broker must be reachable the first time this
     * enum is touched.
     */
    private AccessUserNameViewEntityEnum(ColidEnum colid) {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        fieldName = tb.getDbName(colid.toString());
        this.colid = colid.toString();
    }

    private AccessUserNameViewEntityEnum() {
        this.fieldName = name();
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
        return null;
    }

    @Override
    public String getIdFieldName() {
        // Goes through the toString override, so this is userid's database column name rather than
        // the text userid.
        return userid.toString();
    }

    @Override
    public String toString() {
        return getFieldName();
    }

    public static String tbl() {
        return TABLE.getTableSQLName();
    }
}
