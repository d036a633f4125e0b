package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

/**
 * One settings row per user, keyed by user id; the other constants name the viewer colour, flag
 * and option columns.
 */
public enum WebViewerSettingsEntityEnum implements EntityIdEnum, DVCLEntityEnum {
    userId(ColidEnum.WVUI),

    background(ColidEnum.WVC0),
    menu(ColidEnum.WVC1),
    text(ColidEnum.WVC2),
    annoDef(ColidEnum.WVC3),
    annoDefSel(ColidEnum.WVC4),
    imageOverlay(ColidEnum.WVC5),
    layoutGridBg(ColidEnum.WVC6),
    layoutGridMove(ColidEnum.WVC7),
    showScannedDoc(ColidEnum.WVB0),
    showAnno(ColidEnum.WVB1),
    useMulMonitors(ColidEnum.WVB2),
    defaultLinking(ColidEnum.WVB3),
    dynamichelp(ColidEnum.WVO0),
    dblClickSpeed(ColidEnum.WVO1),
    longClickSpeed(ColidEnum.WVO2),
    reportAreaSize(ColidEnum.WVO3);

    private static final TableEnum TABLE = TableEnum.WEBVIEWERSETTINGS;

    private String fieldName;

    /**
     * Resolves the database column name once at class load; the broker must be available then, or
     * the enum fails to initialise.
     */
    WebViewerSettingsEntityEnum(ColidEnum colid) {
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
        // The user id alone is the key, so each user has at most one settings row.
        return userId.getFieldName();
    }

    @Override
    public String toString(){
        return getFieldName();
    }

    public static String tbl(){
        return TABLE.getTableSQLName();
    }

}
