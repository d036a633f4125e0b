/*
 * Maps each target property to its database column name, resolved once during enum initialization
 * through the table broker obtained from Connector, so loading the enum needs the broker to
 * answer. toString returns the column name for use in concatenated SQL, getIdFieldName gives the
 * id column and tbl gives the table's SQL name.
 */
package com.calretro.pacs.services.settings.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum TargetEntityEnum implements EntityIdEnum {
	/**
	 * Constants follow TargetEntity's field names, except workstationid, which is all lower case.
	 */
	id(ColidEnum.DVID), host(ColidEnum.DVIP), hostname(ColidEnum.DVNM), port(ColidEnum.DVPT), ae(ColidEnum.DVAE), type(
			ColidEnum.DVTY), protocol(ColidEnum.DVPR), recvTo(ColidEnum.DVRT), sendTo(ColidEnum.DVST), categoryId(
					ColidEnum.DVCT), resourceNo(ColidEnum.DVRN), resourceDicom(ColidEnum.DVRD), resourceHttp(
							ColidEnum.DVRH), resourceReg(ColidEnum.DVRR), resourceDbAsReg(ColidEnum.DVRB), workstationid(
									ColidEnum.DVWS);

	private static final TableEnum TABLE = TableEnum.TARGETTBL;

	private String fieldName;

	TargetEntityEnum(ColidEnum colid) {
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		fieldName = tb.getDbName(colid.toString());
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getTableEnvName() {
		return TABLE.getTableEnvKey();
	}

	public String getIdFieldName() {
		return id.getFieldName();
	}

	public String toString() {
		return getFieldName();
	}

	public static String tbl() {
		return TABLE.getTableSQLName();
	}
}
