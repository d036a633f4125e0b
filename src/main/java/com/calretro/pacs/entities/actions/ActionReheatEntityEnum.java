/*
 * Maps each reheat setting to its column id and to the database name derived from that id, all in
 * the one reheat table.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum ActionReheatEntityEnum implements DVCLEntityEnum {
	actionid(ColidEnum.ACID.toString()), preserveCache(ColidEnum.ACPC.toString()), relPri(ColidEnum.ACRP.toString()), reheatDeleteMode(ColidEnum.ACRM.toString()),
	reheatColdOnly(ColidEnum.ACHO.toString());
	private String m_dbName;
	private String m_colid;

	ActionReheatEntityEnum(String colid) {
		m_colid = colid;
		// The database name is computed once per constant, when the enum is initialized.
		m_dbName = IMBaseFieldManagerImpl.staticGetDbName(colid);
	}

	@Override
	public String getTableEnvName() {
		return "ACTIONREHEATTBL";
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
