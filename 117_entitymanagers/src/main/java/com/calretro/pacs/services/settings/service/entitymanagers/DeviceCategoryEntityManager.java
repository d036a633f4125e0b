/*
 * Stores and edits device categories through the inherited single-integer-id entity manager, which
 * is bound to the category field enum at construction and builds a DeviceCategoryEntity from each
 * loaded record. Adds detaching children from a removed parent and deletion by id.
 */
package com.calretro.pacs.services.settings.service.entitymanagers;

import com.calretro.pacs.entities.DVCLEntityManagerSingleIntId;
import com.calretro.pacs.services.settings.service.entities.DeviceCategoryEntity;
import com.calretro.pacs.services.settings.service.entities.DeviceCategoryEntityEnum;

import mellevex.imsession.IMEnv;
import mellevex.layout.datasource.DBLDSRecord;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DeviceCategoryEntityManager extends
		DVCLEntityManagerSingleIntId<DeviceCategoryEntityEnum, DeviceCategoryEntity>
{

	public DeviceCategoryEntityManager()
	{
		super(DeviceCategoryEntityEnum.class);
	}

	public void removeDeletedParentId(Integer id)
	{
		try
		{
			Connection con = IMEnv.getDB();
			// Each category whose parent column equals id gets -1 instead, so children of a
			// removed parent stay in the table without a parent; with id 7, rows with parent 7
			// become -1.
			String q = "UPDATE " + m_tableName + " SET " + DeviceCategoryEntityEnum.parentId.getDbName() + "=-1 WHERE " + DeviceCategoryEntityEnum.parentId.getDbName() + "=?";
			try (PreparedStatement update = con.prepareStatement(q))
			{
				update.setInt(1, id);
				update.executeUpdate();
			}
		}
		catch (Exception ex)
		{
			// Failures are handled here and not rethrown, so callers cannot tell whether the
			// update ran.
			Helper.defaultCatch(ex);
			ex.printStackTrace();
		}
	}

	@Override
	protected DeviceCategoryEntity createNewEntity(DBLDSRecord record)
	{
		return new DeviceCategoryEntity(record);
	}

	public void deleteById(Integer id) throws SQLException
	{
		// Deletes every row whose id column matches.
		this.deleteEntitiesByField(DeviceCategoryEntityEnum.id, new Object[]{id});
	}
}
