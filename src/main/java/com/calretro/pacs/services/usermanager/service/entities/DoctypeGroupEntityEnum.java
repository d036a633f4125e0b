/*
 * Maps each column of the doctype-group table to its database column name, which the table broker
 * resolves once per constant when the enum loads. toString returns that column name, so constants
 * can be concatenated into SQL. The key is the single id column, and getTableEnvName and tbl
 * expose the environment key and SQL name of DOCTYPEGROUPTBL.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum DoctypeGroupEntityEnum implements EntityIdEnum, DVCLEntityEnum  {

    id(ColidEnum.DGID),
    doctypeId(ColidEnum.DGDT),
    groupId(ColidEnum.DGNA),
    techViewAccess(ColidEnum.DGAC),
    viewerReportPanelAccess(ColidEnum.DGA3),
    viewerThumbnailPanelAccess(ColidEnum.DGA4),
    patientFolderAccess(ColidEnum.DGA5),
    webViewerAccess(ColidEnum.DGA8);

    private static final TableEnum TABLE = TableEnum.DOCTYPEGROUPTBL;
    private String fieldName;

    /**
     * Runs at class initialization for every constant, so the broker lookup happens eight times,
     * once per column id, before any constant can be used.
     */
    private DoctypeGroupEntityEnum(ColidEnum colid) {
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
        // A single-column key, so this is just id's resolved column name, with no "&&" separator.
        return id.getFieldName();
    }

    @Override
    public String toString() {
        return getFieldName();
    }

    public static String tbl() {
        return TABLE.getTableSQLName();
    }
}
