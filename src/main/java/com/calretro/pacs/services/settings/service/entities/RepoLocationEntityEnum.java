/*
 * Lists the four columns of the repository location table. Each constant keeps its column id and
 * the database column name resolved from that id once, when the enum class is initialized.
 */
package com.calretro.pacs.services.settings.service.entities;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.DVCLEntityManager;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum RepoLocationEntityEnum implements DVCLEntityEnum
{
	repository(ColidEnum.RLRE.toString()),
	resource(ColidEnum.RLRS.toString()),
	mountNum(ColidEnum.RLLO.toString()),
	deadcount(ColidEnum.RLDC.toString());

	private final String m_colid;
	private final String m_dbName;

	/**
	 * Each call builds a new generic manager over these columns.
	 */
	public static DVCLEntityManager<RepoLocationEntityEnum> getManager()
	{
		return new DVCLEntityManager<>(RepoLocationEntityEnum.class);
	}

	RepoLocationEntityEnum(String colid)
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
		// The same name is returned for all four constants, since they describe one table.
		return "REPOLOCATIONTBL";
	}
}
