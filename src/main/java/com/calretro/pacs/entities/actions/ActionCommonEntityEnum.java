/*
 * Maps each common action field to its short column id and to the database column name derived
 * from it, all in the ACTIONCOMMONTBL table.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.entities.DVCLEntityEnum;

public enum ActionCommonEntityEnum implements DVCLEntityEnum {
    id("ACID"),
    type("ACTY"),
    listowner("UGID"),
    listname("LINA"),
    schedule("ACSC"),
    schedulehour("ACSH"),
    lastscheduled("ACLS"),
    chunksize("ACCS"),
    priors("ACPR"),
    creationtime("CREA"),
    status("DBST"),
    serverid("SVID"),
    lastModifyDate("LMDA"),
    droppedStudies("ACDS");

    private String m_dbName;
    private String m_colid;

    /**
     * The database name is computed once per constant, when the enum is first loaded, by passing
     * the column id to IMBaseFieldManagerImpl.staticGetDbName.
     */
    ActionCommonEntityEnum(String colid) {
        m_colid = colid;
        m_dbName = IMBaseFieldManagerImpl.staticGetDbName(colid);
    }

    @Override
    public String getTableEnvName() {
        return "ACTIONCOMMONTBL";
    }

    @Override
    public String getColid() {
        return m_colid;
    }

    @Override
    public String getDbName() {
        return m_dbName;
    }
}
