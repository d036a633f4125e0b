/*
 * Exposes the report table's SRCSTUDY and SOPIUID columns as enum constants. Each constant pairs
 * its column id with the database column name computed once at enum initialization. getManager
 * returns a new generic DVCLEntityManager over these constants, and getTableEnvName ties every
 * constant to the report table's environment key.
 */
package com.calretro.pacs.entities.worklist;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.DVCLEntityManager;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum ReportEntityEnum implements DVCLEntityEnum {
    SRCSTUDY(ColidEnum.SSUI.toString()), // SSUI
    /**
     * SOPIUID uses the same column id as ObjectEntityEnum.SOPIUID, and only the table key returned
     * below tells the two apart.
     */
    SOPIUID(ColidEnum.SPUI.toString());   // SPUI         
    
    
    private final String m_colid;
    private final String m_dbName;
    
    public static DVCLEntityManager<ReportEntityEnum> getManager() {
        return new DVCLEntityManager<ReportEntityEnum>(ReportEntityEnum.class);
    }
    
    private ReportEntityEnum(String colid) {
        m_colid = colid;
        m_dbName = IMBaseFieldManagerImpl.staticGetDbName(colid.toString());
    }

    @Override
    public String getColid() {
        return m_colid;
    }

    @Override
    public String getDbName() {
        return m_dbName;
    }

    @Override
    public String getTableEnvName() {
        return TableEnum.REPORTTBL.getTableEnvKey();
    }
}
