/*
 * Binds each Target field to the database column name that the table broker returns for its column
 * id. It also names the environment key of the target table and its key column.
 */
package com.calretro.pacs.services.settings.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;

/**
 * Enum with all fields of Target entity and corresponding table columns (and table name)
 */
public enum TargetEntityEnum implements EntityEnum {
    id("DVID"),
	host("DVIP"),
	hostname("DVNM"),
	port("DVPT"),
	ae("DVAE"),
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
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        this.fieldName = tb.getDbName(colid);
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public String getTableEnvName()
    {
        return "TARGETTBL";
    }

    /**
     * Returns the column of the id constant whatever constant it is called on, which lets
     * BaseEntityManager ask the first constant for the key column.
     */
    public String getIdFieldame()
    {
        return id.getFieldName();
    }
}
