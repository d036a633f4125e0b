/*
 * Describes the four transaction table columns, mapping each to its column ID and its database
 * column name. All of them resolve to the transaction table. getManager builds an entity manager
 * typed to these columns.
 */
package com.calretro.pacs.transactions;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.DVCLEntityManager;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum TransactionEntityEnum implements DVCLEntityEnum {
	ID(ColidEnum.TTID.toString()),
	STATUS(ColidEnum.TSTA.toString()), 
	ANSWER(ColidEnum.TANS.toString()), 
	TIME(ColidEnum.TDAT.toString());

	/**
	 * Builds a new manager on each call; TransactionManager keeps one in a static field.
	 */
	public static DVCLEntityManager<TransactionEntityEnum> getManager() {
		return new DVCLEntityManager<TransactionEntityEnum>(TransactionEntityEnum.class);
	}

	private final String m_colid;
	private final String m_dbName;

	/**
	 * The database name is looked up once per constant, when the enum is initialised.
	 */
	TransactionEntityEnum(String colid) {
		m_colid = colid;
		m_dbName = IMBaseFieldManagerImpl.staticGetDbName(colid.toString());
	}

	@Override
	public String getColid() {
		return m_colid;
	}

	@Override
	public String getDbName() {
		return m_dbName;
	}

	@Override
	public String getTableEnvName() {
		return TableEnum.TRANSACTIONTBL.getTableEnvKey();
	}
}
