/*
 * Defines the LDAP configuration table's columns as enum constants for the generic entity manager,
 * each holding a column id from ColidEnum and a database name resolved once at class
 * initialisation.
 */
package com.calretro.pacs.services.settings.service.entities;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.DVCLEntityManager;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum LdapConfigurationEntityEnum implements DVCLEntityEnum {

    id(ColidEnum.LDID.toString()), serverUri(ColidEnum.LDSU.toString()), searchBase(ColidEnum.LDSB.toString()),
    searchBind(ColidEnum.LDSD.toString()), searchPassword(ColidEnum.LDSP.toString()),
    uidFilter(ColidEnum.LDUF.toString());

    /**
     * Public, unlike the private TABLE in the sibling enums, so callers can reach this table's
     * descriptor directly.
     */
    public final static TableEnum TABLE = TableEnum.LDAPCONFTBL;

    /**
     * Returns a new manager on each call, typed to this enum's class.
     */
    public static DVCLEntityManager<LdapConfigurationEntityEnum> getManager() {
        return new DVCLEntityManager<>(LdapConfigurationEntityEnum.class);
    }

    private final String m_colid;
    private final String m_dbName;

    LdapConfigurationEntityEnum(String colid) {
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
        return TABLE.getTableEnvKey();
    }
}
