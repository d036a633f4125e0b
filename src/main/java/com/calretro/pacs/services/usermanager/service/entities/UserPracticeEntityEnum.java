/*
 * Maps the three columns of the user-practice table to their database names, resolved through the
 * table broker when the enum initializes. Table lookups go through TableEnum.USERPRACTICETBL, and
 * the id constant's column serves as the single id column.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum UserPracticeEntityEnum implements EntityIdEnum, DVCLEntityEnum {
    id(ColidEnum.UPID),
    userId(ColidEnum.UPUI),
    practiceId(ColidEnum.UPPI);


    private static final TableEnum TABLE = TableEnum.USERPRACTICETBL;

    private String fieldName;

    /**
     * A broker lookup that throws here fails the enum's class initialization, and the constants
     * then stay unusable for the rest of the run.
     */
    UserPracticeEntityEnum(ColidEnum colid) {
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
        // Returning the column name lets a constant stand in for its column when SQL text is
        // concatenated.
        return getFieldName();
    }

    public static String tbl(){
        return TABLE.getTableSQLName();
    }


}
