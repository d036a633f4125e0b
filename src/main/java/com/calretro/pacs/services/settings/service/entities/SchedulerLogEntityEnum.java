/*
 * Binds each scheduler log field to the database column name that the table broker returns for its
 * column id. It also names the environment key of the log table; the id constant supplies the key
 * column.
 */
package com.calretro.pacs.services.settings.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;

/**
 * Enum with all fields of SchedulerLog entity and corresponding table columns (and table name)
 */
public enum SchedulerLogEntityEnum implements EntityEnum {
    id("0LID"),
	logDate("0LED"),
	userid("0LUI"),
	action("0LAC"),
	level("0LTA"),
	insProvId("0LII"),
	information("0LIN"),
	patientIdInside("0LPI"),
	facilityId("0LFA"),
	orderId("0LOI"),
	refPhysId("0LRI"),
	procId("0LEI"),
	deviceId("0LDI"),
	status("0LST"),
	reason("0LRE"),
	icdCodeId("0L9I"),
	logHost("0LHO"),
	type("0LTY"),
	changedValue("0LCV"),
	logServer("0LLS"),
	eventDate("0LLD"),
	patientName("0LLP"),
	accNo("0LLA"),
	timeDiff("0LTD"),
	parentserver("0LTP"),
	derived("0LDE"),
	partialRules("0LPA"),
	patientId("0LPD"),
	desc("0LDS"),
	modality("0LMO"),
	bodyPart("0LBP"),
	studyDate("0LSD"),
	locationId("0LLI"),
	locationMode("0LLM"),
	importAllLoc("0LAL"),
	deleteLoc("0LDL"),
	docTypeId("0LYI"),
	callbackName("0LCN");

    private String fieldName;

    /**
     * Each constant calls the broker once during enum initialization; if the connector returns no
     * broker, getDbName throws and the enum fails to load.
     */
    SchedulerLogEntityEnum(String colid) {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        this.fieldName = tb.getDbName(colid);
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public String getTableEnvName()
    {
        return "SCHEDULERLOGTBL";
    }

    public String getIdFieldame()
    {
        // Gives the same answer for every constant, so any constant can answer for the table.
        return id.getFieldName();
    }
}
