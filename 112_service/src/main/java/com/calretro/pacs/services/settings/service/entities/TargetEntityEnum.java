/*
 * Lists the target table's columns, each constant taking its column id straight from ColidEnum and
 * resolving the matching database name once in the constructor; the table env key comes from
 * TableEnum.TARGETTBL.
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
    workstationid(ColidEnum.DVWS);

    /**
     * Every constant reports this same table, so getTableEnvName returns one key whichever column
     * it is called on.
     */
    private final static TableEnum TABLE = TableEnum.TARGETTBL;
    private String m_dbName;
    private String m_colid;

    /**
     * Takes the ColidEnum itself and stores its string form, unlike sibling enums that receive the
     * string already converted.
     */
    TargetEntityEnum(ColidEnum colid) {
        m_colid = colid.toString();
        m_dbName = IMBaseFieldManagerImpl.staticGetDbName(colid.toString());
    }

    public String getTableEnvName() {
        return TABLE.getTableEnvKey();
    }

    public String getColid() {
        return m_colid;
    }

    public String getDbName() {
        return m_dbName;
    }
}
