/*
 * Maps each column of the repository-location table to its column id and database column name, so
 * the generic entity manager can read and write rows by enum constant instead of by raw column
 * strings.
 */
package com.calretro.pacs.services.settings.service.entities;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.DVCLEntityManager;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum RepoLocationEntityEnum implements DVCLEntityEnum {
    repository(ColidEnum.RLRE.toString()),
    resource(ColidEnum.RLRS.toString()),
    mountNum(ColidEnum.RLLO.toString()),
    deadcount(ColidEnum.RLDC.toString());


    /**
     * Builds a fresh manager bound to this enum's class on every call; nothing is cached between
     * calls.
     */
    public static DVCLEntityManager<RepoLocationEntityEnum> getManager() {
        return new DVCLEntityManager<>(RepoLocationEntityEnum.class);
    }


    private final String m_colid;
    private final String m_dbName;

    RepoLocationEntityEnum(String colid) {
        m_colid = colid;
        m_dbName = IMBaseFieldManagerImpl.staticGetDbName(colid.toString());
    }

    public String getColid() {return m_colid;}

    public String getDbName() {return m_dbName;}

    public String getTableEnvName() { return "REPOLOCATIONTBL"; }
}
