/*
 * Reads and updates rows of the target table through a base manager keyed by one string id,
 * turning each record into a TargetEntity. Beyond the inherited lookups, it filters rows by device
 * type and runs two hand-written statements on viewer rows. One moves the AE value into the
 * workstation column, and the other tests whether a stored workstation value is a prefix of a
 * given id. The hand-written methods pass any exception to Helper.defaultCatch instead of throwing
 * it.
 */
package com.calretro.pacs.services.settings.service.entitymanagers;

import com.calretro.pacs.entities.DVCLEntityManagerSingleStrId;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.services.settings.service.entities.TargetEntity;
import com.calretro.pacs.services.settings.service.entities.TargetEntityEnum;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.layout.datasource.DBLDSRecord;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class TargetEntityManager extends DVCLEntityManagerSingleStrId<TargetEntityEnum, TargetEntity>
{
	public TargetEntityManager()
	{
		super(TargetEntityEnum.class);
	}

	@Override
	protected TargetEntity createNewEntity(DBLDSRecord record)
	{
		return new TargetEntity(record);
	}

	/**
	 * Get target entities for specified target type.
	 *
	 * @param deviceType target type
	 * @return list of target records
	 * @throws SQLException
	 */
	public List<TargetEntity> getDevicesByType(DeviceType deviceType) throws SQLException
	{
		return getEntitiesByField(TargetEntityEnum.type, deviceType.getCodeStr());
	}

	public void moveViewerAEtoWSID()
	{
		try
		{
			// Only viewer rows with a non-empty AE are changed. The workstation assignment comes
			// before AE is cleared, so it copies the old AE value even where SET items are applied
			// left to right.
			String q = "UPDATE " + m_tableName + " SET "
				+ TargetEntityEnum.workstationid.getDbName() + "=" + TargetEntityEnum.ae.getDbName() + ", "
				+ TargetEntityEnum.ae.getDbName() + "= ''  WHERE " + TargetEntityEnum.type.getDbName() + "=? AND " + TargetEntityEnum.ae.getDbName() + " !=''";

			EPDBConnector.executeCachedUpdate(q, DeviceType.VIEWER.getCode());
		}
		catch (Exception ex)
		{
			Helper.defaultCatch(ex);
		}
	}

	public boolean isWsidExists(String viewerId)
	{
		try
		{
			StringBuilder query = new StringBuilder();
			// Counts viewer rows whose workstation id is a prefix of viewerId; for example, a
			// stored WS1 matches a viewerId of WS12.
			query.append("SELECT count(*) as sum FROM " + m_tableName + " WHERE " + TargetEntityEnum.type.getDbName() + "='" + DeviceType.VIEWER.getCode() + "' AND ? like CONCAT("
				+ TargetEntityEnum.workstationid.getDbName() + ", '%')");
			try (SmartPreparedStatement select = EPDBConnector.getCachedSpsWithParams(query.toString(), viewerId);
			     ResultSet rs = select.executeQuery())
			{
				// A count query always yields one row, so the result of next() is not checked.
				rs.next();
				return rs.getInt("sum") > 0;
			}
		}
		catch (Exception ex)
		{
			Helper.defaultCatch(ex);
		}
		// Reached only after an exception, so a failed query reads the same as no match.
		return false;
	}
}
