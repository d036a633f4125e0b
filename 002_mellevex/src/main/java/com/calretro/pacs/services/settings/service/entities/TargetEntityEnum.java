/*
 * Maps each constant to a column identifier from ColidEnum and to the database column name derived
 * from that identifier. Every constant belongs to the same table. Callers read the table's
 * environment key through getTableEnvName and the two column names through getColid and getDbName.
 */
package com.calretro.pacs.services.settings.service.entities;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum TargetEntityEnum implements DVCLEntityEnum {
    id(ColidEnum.DVID),
    host(ColidEnum.DVIP),
    hostname(ColidEnum.DVNM),
    port(ColidEnum.DVPT),
    ae(ColidEnum.DVAE),
    type(ColidEnum.DVTY),
    protocol(ColidEnum.DVPR),
    recvTo(ColidEnum.DVRT),
    sendTo(ColidEnum.DVST),
    categoryId(ColidEnum.DVCT),
    resourceNo(ColidEnum.DVRN),
    resourceDicom(ColidEnum.DVRD),
    resourceHttp(ColidEnum.DVRH),
    resourceReg(ColidEnum.DVRR),
    resourceDbAsReg(ColidEnum.DVRB),
    workstationid(ColidEnum.DVWS),
    relpriInbound(ColidEnum.DVRI),
    relpriOutbound(ColidEnum.DVRO),
    ;

    /**
     * Shared by all constants, so getTableEnvName returns the same key whichever constant it is
     * called on.
     */
    private static final TableEnum TABLE = TableEnum.TARGETTBL;

    private String m_dbName;
    private String m_colid;

    /**
     * Runs once per constant when the enum is initialized, so the database-name lookup happens
     * only then and both names are kept as strings.
     */
    TargetEntityEnum(ColidEnum colid) {
        m_colid = colid.toString();
        m_dbName = IMBaseFieldManagerImpl.staticGetDbName(colid.toString());
    }

    @Override
    public String getTableEnvName() {
        return TABLE.getTableEnvKey();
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
