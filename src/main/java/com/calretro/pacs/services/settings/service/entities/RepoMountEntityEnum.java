package com.calretro.pacs.services.settings.service.entities;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.DVCLEntityManager;

/**
 * This enum reflects the fields of the REPOMOUNTTBL
 * <p>
 * Each field has a Colid and a DB name.
 * Use getDbName() to get the actual DB column name.
 */
public enum  RepoMountEntityEnum  implements DVCLEntityEnum
{
	/**
	 * Colids are given as literal strings here, not through ColidEnum.
	 */
	repository ("RMRE"),
	mountnumber ("RMNU"),
	mountname ("RMNA");

	private final String m_colid;
	private final String m_dbName;

	public static DVCLEntityManager<RepoMountEntityEnum> getManager()
	{
		return new DVCLEntityManager<>(RepoMountEntityEnum.class);
	}

	RepoMountEntityEnum(String colid)
	{
		this.m_colid = colid;
		this.m_dbName = IMBaseFieldManagerImpl.staticGetDbName(colid.toString());
	}

	@Override
	public String getColid()
	{
		return m_colid;
	}

	@Override
	public String getDbName()
	{
		return m_dbName;
	}

	@Override
	public String getTableEnvName()
	{
		// Table key given as a literal, matching the table named in the class comment.
		return "REPOMOUNTTBL";
	}
}
