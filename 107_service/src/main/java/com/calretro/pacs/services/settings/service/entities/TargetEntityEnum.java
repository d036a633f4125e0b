/*
 * Maps each target field to its database column name, looked up through the table broker for every
 * constant while the enum initialises. toString returns that name so constants fit into SQL text.
 * The private table constant is reached only through tbl and getTableEnvName.
 */
package com.calretro.pacs.services.settings.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

/**
 * The enum contains all entity fields with their actual column names
 */
public enum TargetEntityEnum implements EntityIdEnum {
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
    note(ColidEnum.DVNO);

    private static final TableEnum TABLE = TableEnum.TARGETTBL;
    private String fieldName;

    /**
     * Runs for all nineteen constants during class initialisation, so the Connector must already
     * supply the broker before this enum is first used.
     */
    TargetEntityEnum(final ColidEnum colid) {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        fieldName = tb.getDbName(colid.toString());
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getTableEnvName() {
        return TABLE.getTableEnvKey();
    }

    /**
     * Every constant gives the same answer: the id column used as the row key.
     */
    public String getIdFieldName() {
        return id.getFieldName();
    }

    @Override
    public String toString() {
        return getFieldName();
    }

    public static String tbl() {
        return TABLE.getTableSQLName();
    }
}
