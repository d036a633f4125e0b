/*
 * Maps each location field to its four-character column id and resolves the database column name
 * once per constant when the enum initializes. Every constant reports the same LOCATIONTBL
 * environment key.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.TableEnum;

/**
 * This is an enum for LOCATION table
 */
public enum LocationEntityEnum
    implements DVCLEntityEnum
{

    locId("LOID"),
    regLocId("LOUI"),
    label("LONA"),
    streetAddr("LOSA"),
    city("LOCI"),
    state("LOST"),
    zip("LOZI"),
    deleted("LODD"),
    timeZone("LOTZ");

    private final static TableEnum TABLE = TableEnum.LOCATIONTBL;

    private String m_dbName;
    private String m_colid;

    LocationEntityEnum(String colid)
    {
        m_colid = colid;
        // Resolved here in the constructor so that getDbName only returns the stored name.
        m_dbName = IMBaseFieldManagerImpl.staticGetDbName(m_colid);
    }

    public String getColid()
    {
        return m_colid;
    }

    @Override
    public String getDbName()
    {
        return m_dbName;
    }

    @Override
    public String getTableEnvName()
    {
        return TABLE.getTableEnvKey();
    }
}
