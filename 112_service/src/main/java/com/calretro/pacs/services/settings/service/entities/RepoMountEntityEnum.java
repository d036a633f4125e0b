/*
 * Describes the repository-mount table's three columns as enum constants, each carrying a column
 * id and a database name resolved once when the enum class initialises.
 */
package com.calretro.pacs.services.settings.service.entities;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.DVCLEntityManager;

public enum RepoMountEntityEnum implements DVCLEntityEnum {
    /**
     * Column ids here are written as string literals rather than taken from ColidEnum as the
     * sibling enums do.
     */
    repository("RMRE"),
    mountnumber("RMNU"),
    mountname("RMNA");


    public static DVCLEntityManager<RepoMountEntityEnum> getManager() {
        return new DVCLEntityManager<>(RepoMountEntityEnum.class);
    }

    private final String m_colid;
    private final String m_dbName;

    RepoMountEntityEnum(String colid) {
        m_colid = colid;
        m_dbName = IMBaseFieldManagerImpl.staticGetDbName(colid.toString());
    }

    public String getColid() {
        return m_colid;
    }

    public String getDbName() {
        return m_dbName;
    }

    public String getTableEnvName() {
        return "REPOMOUNTTBL";
    }

}
