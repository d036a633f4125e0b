/*
 * Maps the four device-category columns to their column ids and database names, and exposes both
 * the table env key and the table's SQL name from TableEnum.DEVICECATTBL.
 */
package com.calretro.pacs.services.settings.service.entities;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum DeviceCategoryEntityEnum implements DVCLEntityEnum {
    id(ColidEnum.DCID.toString()), parentId(ColidEnum.DCPA.toString()), resourceNo(ColidEnum.DCRN.toString()),
    name(ColidEnum.DCNA.toString());

    private final static TableEnum TABLE = TableEnum.DEVICECATTBL;
    private String m_dbName;
    private String m_colid;

    DeviceCategoryEntityEnum(String colid) {
        m_colid = colid;
        m_dbName = IMBaseFieldManagerImpl.staticGetDbName(colid.toString());
    }

    public String getTableEnvName() {
        return TABLE.getTableEnvKey();
    }

    /**
     * Static, so queries can get the table's SQL name without holding a constant; getTableEnvName
     * gives the env key instead.
     */
    public static String tbl() {
        return TABLE.getTableSQLName();
    }

    public String getColid() {
        return m_colid;
    }

    public String getDbName() {
        return m_dbName;
    }
}
