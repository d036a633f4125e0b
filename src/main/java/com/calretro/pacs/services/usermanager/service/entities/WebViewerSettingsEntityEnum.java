/*
 * Maps the web-viewer settings table's columns to database names and ties each setting column to
 * the PreferenceEnum value it stores; userId is the key column and carries no preference. Column
 * names are resolved through the table broker when the enum initializes, and rows are keyed by the
 * user id column alone. getPreferenceKeys walks every constant and collects the non-null
 * preferences, giving the set of preferences this table holds.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;
import com.calretro.pacs.preferences.PreferenceEnum;

import java.util.EnumSet;

public enum WebViewerSettingsEntityEnum implements EntityIdEnum, DVCLEntityEnum {
    userId(ColidEnum.WVUI, null),

    background(ColidEnum.WVC0, PreferenceEnum.WEBVIEWER_BACKGROUND_COLOR),
    menu(ColidEnum.WVC1, PreferenceEnum.WEBVIEWER_MENU_COLOR),
    text(ColidEnum.WVC2, PreferenceEnum.WEBVIEWER_TEXT_COLOR),
    annoDef(ColidEnum.WVC3, PreferenceEnum.WEBVIEWER_ANNOTATION_DEFAULT_COLOR),
    annoDefSel(ColidEnum.WVC4, PreferenceEnum.WEBVIEWER_ANNOTATION_DEFAULT_SELECTED_COLOR),
    imageOverlay(ColidEnum.WVC5, PreferenceEnum.WEBVIEWER_IMAGE_OVERLAYS_COLOR),
    layoutGridBg(ColidEnum.WVC6, PreferenceEnum.WEBVIEWER_LAYOUT_GRID_BACKGROUND),
    layoutGridMove(ColidEnum.WVC7, PreferenceEnum.WEBVIEWER_LAYOUT_GRID_MOVEMENT),
    showScannedDoc(ColidEnum.WVB0, PreferenceEnum.WEBVIEWER_SHOW_SCANNED),
    showAnno(ColidEnum.WVB1, PreferenceEnum.WEBVIEWER_SHOW_ANNOTATIONS),
    useMulMonitors(ColidEnum.WVB2, PreferenceEnum.WEBVIEWER_ENABLE_WINDOW_OPEN),
    defaultLinking(ColidEnum.WVB3, PreferenceEnum.WEBVIEWER_DEFAULT_LINKING),
    dynamichelp(ColidEnum.WVO0, PreferenceEnum.WEBVIEWER_DYNAMIC_HELP),
    dblClickSpeed(ColidEnum.WVO1, PreferenceEnum.WEBVIEWER_DOUBLECLICK_SPEED),
    longClickSpeed(ColidEnum.WVO2, PreferenceEnum.WEBVIEWER_LONGCLICK_SPEED),
    reportAreaSize(ColidEnum.WVO3, PreferenceEnum.WEBVIEWER_REPORTAREA_SIZE);

    private static final TableEnum TABLE = TableEnum.WEBVIEWERSETTINGS;

    private String fieldName;

    /**
     * Both the preference and the column name are fixed at class initialization; a broker failure
     * here leaves the whole enum unusable.
     */
    WebViewerSettingsEntityEnum(ColidEnum colid, PreferenceEnum preference) {
        this.preference = preference;
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        this.fieldName = tb.getDbName(colid.toString());
        this.colid = colid.toString();
    }
    private String colid;
    private PreferenceEnum preference;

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
        // Only the user id column forms the key, so a user's settings are addressed by that one
        // value.
        return userId.getFieldName();
    }

    @Override
    public String toString(){
        return getFieldName();
    }

    public static String tbl(){
        return TABLE.getTableSQLName();
    }


    /** The preference a column keeps; null for the key column. */
    public PreferenceEnum getPreference() {
        return this.preference;
    }

    /**
     * Returns a fresh set on each call, so callers may change it freely. userId is skipped because
     * its preference is null, and equal preferences would collapse into one entry. With the
     * sixteen setting constants shown, all mapped to distinct preferences, the set holds sixteen.
     * Iteration follows PreferenceEnum's declaration order, not this enum's.
     */
    public static EnumSet<PreferenceEnum> getPreferenceKeys() {
        EnumSet<PreferenceEnum> settingKeys = EnumSet.noneOf(PreferenceEnum.class);
        for (WebViewerSettingsEntityEnum entity : values()) {
            if (entity.getPreference() != null) {
                settingKeys.add(entity.getPreference());
            }
        }
        return settingKeys;
    }
}
