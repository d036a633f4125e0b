/*
 * Maps each device category property to its database column name. The name is looked up once,
 * during enum initialization, by asking the table broker obtained from Connector for the column
 * id's database name. toString returns that column name, so constants can be concatenated straight
 * into SQL, and tbl gives the table's SQL name.
 */
package com.calretro.pacs.services.settings.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum DeviceCategoryEntityEnum implements EntityIdEnum {
	id(ColidEnum.DCID), parentId(ColidEnum.DCPA), resourceNo(ColidEnum.DCRN), name(ColidEnum.DCNA);

	private static final TableEnum TABLE = TableEnum.DEVICECATTBL;

	private String fieldName;

	DeviceCategoryEntityEnum(ColidEnum colid) {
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
