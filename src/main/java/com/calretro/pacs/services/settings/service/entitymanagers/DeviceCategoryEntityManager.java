package com.calretro.pacs.services.settings.service.entitymanagers;

import com.calretro.pacs.entities.DVCLEntityManagerSingleIntId;
import com.calretro.pacs.services.settings.service.entities.DeviceCategoryEntity;
import com.calretro.pacs.services.settings.service.entities.DeviceCategoryEntityEnum;
import com.calretro.pacs.store.EPDBConnector;

import mellevex.layout.datasource.DBLDSRecord;
import mellevex.util.Helper;

import java.sql.SQLException;

/**
 * Manager for device categories, keyed by a single integer id.
 */
public class DeviceCategoryEntityManager extends DVCLEntityManagerSingleIntId<DeviceCategoryEntityEnum, DeviceCategoryEntity>
{
	public DeviceCategoryEntityManager()
	{
		super(DeviceCategoryEntityEnum.class);
	}

	@Override
	protected DeviceCategoryEntity createNewEntity(DBLDSRecord record)
	{
		return new DeviceCategoryEntity(record);
	}

	/**
	 * remove device category with specified ID.
	 *
	 * @param id device category ID
	 * @throws java.sql.SQLException
	 */
	public void deleteById(Integer id) throws SQLException
	{
		// Child categories keep this id as their parent; removeDeletedParentId() resets them to
		// -1.
		deleteEntitiesByField(DeviceCategoryEntityEnum.id, id);
	}

	/**
	 * Updates all device category with specified parent ID,
	 * sets parent ID to -1.
	 *
	 * @param id device parent category ID
	 */
	public void removeDeletedParentId(Integer id)
	{
		try
		{
			// -1 is the parent value written for categories whose parent was deleted.
			String q = "UPDATE " + m_tableName + " SET " + DeviceCategoryEntityEnum.parentId.getDbName() +
				"=-1 WHERE " + DeviceCategoryEntityEnum.parentId.getDbName() + "=?";

			EPDBConnector.executeCachedUpdate(q, id);
		}
		catch (Exception ex)
		{
			Helper.defaultCatch(ex);
			ex.printStackTrace();
		}
	}
}
