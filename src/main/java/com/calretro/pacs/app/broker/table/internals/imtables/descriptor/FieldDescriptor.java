/*
 * Base holder for a table column's identifiers and types. Subclasses fill it through the
 * package-private fields. getUiName prefers a site override read from fieldNames.rec under CONF,
 * keyed by colid.
 */
package com.calretro.pacs.app.broker.table.internals.imtables.descriptor;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;

import java.util.Set;

public class FieldDescriptor {

    protected final String m_colid;
    String m_dbname;
    String m_dbtype;
    protected String m_uiname;
    String m_vr;
    String m_defsort;
    Set<String> m_tableNames;


    public FieldDescriptor(String colid) {
        m_colid = colid;
    }

    public String getUiName() {
        // The file is read on every call, so an edited override takes effect without rebuilding
        // the descriptor.
        String customName = IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/fieldNames.rec", m_colid);
        if (customName != null) {
            return customName;
        } else {
            return m_uiname;
        }
    }

    public String getVR() {
        return m_vr;
    }

    public String getDefSort() {
        return m_defsort;
    }

    public Set<String> getTableNames() {
        return m_tableNames;
    }

    public String getDbName() {
        return m_dbname;
    }

    public String getDbType() {
        return m_dbtype;
    }
}
