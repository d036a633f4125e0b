/*
 * Loads repository location rows through the base manager as plain DVCLEntity objects, with no
 * entity subclass, and adds a lookup by repository, resource and dead count.
 */
package com.calretro.pacs.services.settings.service.entitymanagers;

import com.calretro.pacs.entities.DVCLEntity;
import com.calretro.pacs.entities.DVCLEntityManagerBase;
import com.calretro.pacs.services.settings.service.entities.RepoLocationEntityEnum;

import mellevex.layout.datasource.DBLDSRecord;

import java.sql.SQLException;

public class RepoLocationEntityManager extends DVCLEntityManagerBase<RepoLocationEntityEnum, DVCLEntity<RepoLocationEntityEnum>>
{
	public RepoLocationEntityManager()
	{
		super(RepoLocationEntityEnum.class);
	}

	@Override
	protected DVCLEntity<RepoLocationEntityEnum> createNewEntity(DBLDSRecord record)
	{
		return new DVCLEntity<>(record);
	}

	/**
	 * Gets the entity for the given repository, resource and dead count.
	 */
	public DVCLEntity<RepoLocationEntityEnum> getEntity(String repo, String resource, String deadcount) throws SQLException
	{
		// The three values are passed in this order as one key list to the base class, which
		// returns a single entity for them.
		return getEntity(toList(repo, resource, deadcount));
	}
}
