/*
 * Maps each scheduler log column, named by a ColidEnum id, to its database column name. All 35
 * constants resolve that name through the table broker when the enum class is first initialized.
 * Because toString returns the database name, constants can be put straight into SQLS text. Every
 * constant belongs to the SCHEDULERLOGTBL table.
 */
package com.calretro.pacs.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum SchedulerLogEntityEnum implements EntityIdEnum, DVCLEntityEnum {
	id(ColidEnum._0LID),
	logDate(ColidEnum._0LED),
	userid(ColidEnum._0LUI),
	action(ColidEnum._0LAC),
	level(ColidEnum._0LTA),
	insProvId(ColidEnum._0LII),
	information(ColidEnum._0LIN),
	patientIdInside(ColidEnum._0LPI),
	facilityId(ColidEnum._0LFA),
	orderId(ColidEnum._0LOI),
	refPhysId(ColidEnum._0LRI),
	procId(ColidEnum._0LEI),
	deviceId(ColidEnum._0LDI),
	status(ColidEnum._0LST),
	reason(ColidEnum._0LRE),
	icdCodeId(ColidEnum._0L9I),
	logHost(ColidEnum._0LHO),
	type(ColidEnum._0LTY),
	changedValue(ColidEnum._0LCV),
	logServer(ColidEnum._0LLS),
	eventDate(ColidEnum._0LLD),
	patientName(ColidEnum._0LLP),
	accNo(ColidEnum._0LLA),
	timeDiff(ColidEnum._0LTD),
	parentserver(ColidEnum._0LTP),
	derived(ColidEnum._0LDE),
	partialRules(ColidEnum._0LPA),
	patientId(ColidEnum._0LPD),
	desc(ColidEnum._0LDS),
	modality(ColidEnum._0LMO),
	bodyPart(ColidEnum._0LBP),
	studyDate(ColidEnum._0LSD),
	locationId(ColidEnum._0LLI),
	docTypeId(ColidEnum._0LYI),
	callbackName(ColidEnum._0LCN),

	;
	private String fieldName;
	private final String colid;
	/**
	 * Assigned only after all constants are built, so the constructor must not read it.
	 */
	private static final TableEnum TABLE = TableEnum.SCHEDULERLOGTBL;

	/**
	 * Each constant looks up its database name once, through the broker from Connector, during
	 * class initialization.
	 */
	SchedulerLogEntityEnum(ColidEnum colid) {
		this.colid = colid.toString();
		TableBrokerFacade tb =
			(TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		this.fieldName = tb.getDbName(colid.toString());
	}

	public String getFieldName() {
		return fieldName;
	}

	@Override
	public String getColid() {
		return colid;
	}

	/**
	 * Returns the same value as getFieldName.
	 */
	@Override
	public String getDbName() {
		return fieldName;
	}

	public String getTableEnvName() {
		return TABLE.getTableEnvKey();
	}

	/**
	 * Always the id column's name, whichever constant it is called on.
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
