/*
 * Maps each router column of the router table to its column id and its database column name. The
 * database name is resolved once per constant when the enum is initialised, and the table's
 * environment key and SQL name both come from the shared TABLE constant.
 */
package com.calretro.pacs.services.settings.service.entities;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum DeviceRouterEntityEnum implements DVCLEntityEnum {

	routerId(ColidEnum.ROID.toString()),
	routerName(ColidEnum.RONM.toString()),
	routerStatus(ColidEnum.ROST.toString());

	private static final TableEnum TABLE = TableEnum.ROUTERTBL;
	private String m_colid;
	private String m_dbName;

	private DeviceRouterEntityEnum(String colid) {
		m_colid = colid;
		// The lookup runs during enum class initialisation, so getDbName later only reads the
		// stored field.
		m_dbName = IMBaseFieldManagerImpl.staticGetDbName(colid.toString());
	}

	@Override
	public String getTableEnvName() {
		return TABLE.getTableEnvKey();
	}

	public static String tbl() {
		return TABLE.getTableSQLName();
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
