/*
 * Maps each TargetEntity field to its database column: every constant passes a four-letter column
 * id, which the constructor resolves to the real column name.
 */
package com.calretro.pacs.services.settings.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;

public enum TargetEntityEnum implements EntityEnum {

    id("DVID"),
    host("DVIP"),
    hostname("DVNM"),
    port("DVPT"),
    ae("DVAE"),
    applicationId("DVAP"),
    facilityId("DVFC"),
    type("DVTY"),
    protocol("DVPR"),
    recvTo("DVRT"),
    sendTo("DVST"),
    categoryId("DVCT"),
    resourceNo("DVRN"),
    resourceDicom("DVRD"),
    resourceHttp("DVRH"),
    resourceReg("DVRR"),
    resourceDbAsReg("DVRB");

    private String fieldName;

    TargetEntityEnum(String colid) {
        // Runs once per constant during class initialization, so the broker must be reachable when
        // the enum is first used; an exception here surfaces as ExceptionInInitializerError.
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        this.fieldName = tb.getDbName(colid);
    }

    public String getFieldName() {
        return fieldName;
    }

    @Override
    public String getTableEnvName() {
        return "TARGETTBL";
    }


    /**
     * Returns the id column name whichever constant it is called on.
     */
    public String getIdFieldame() {
        return TargetEntityEnum.id.getFieldName();
    }

}
