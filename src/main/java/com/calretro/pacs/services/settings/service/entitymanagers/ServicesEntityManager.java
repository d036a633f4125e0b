/*
 * Maintains the link table between devices and services with plain SQL: it inserts, deletes and
 * renames a device's service, and lists the services of a device. The table name is read from the
 * environment once, in the constructor, and every statement binds its values as parameters. Each
 * method catches any exception and only prints its stack trace, so callers never see a failure.
 */
package com.calretro.pacs.services.settings.service.entitymanagers;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnv;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class ServicesEntityManager
{
	protected String tableName;

	public ServicesEntityManager()
	{
		tableName = IMEnv.getEnv("DEVSERVTBL");
	}

	public void insertEntity(String device, String service)
	{
		try
		{
			String q = "INSERT INTO " + tableName + " (DEVICE,SERVICE) VALUES (?,?)";
			EPDBConnector.executeCachedUpdate(q, device, service);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void deleteEntity(String device, String service)
	{
		try
		{
			String q = "DELETE FROM " + tableName + " WHERE DEVICE=? AND SERVICE=?";
			EPDBConnector.executeCachedUpdate(q, device, service);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void updateEntity(String device, String newService, String oldService)
	{
		try
		{
			String q = "UPDATE " + tableName + " SET SERVICE=? WHERE DEVICE=? AND SERVICE=?";
			// Arguments follow placeholder order: the new service fills SET, then the device and
			// the old service fill the WHERE clause.
			EPDBConnector.executeCachedUpdate(q, newService, device, oldService);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public List<String> getServicesForDevice(String device)
	{
		List<String> ret = new ArrayList<>();

		try
		{
			String q = "SELECT SERVICE FROM " + tableName + " WHERE DEVICE=?";
			try (SmartPreparedStatement statement = EPDBConnector.getCachedSpsWithParams(q, device);
			     ResultSet rs = statement.executeQuery())
			{
				while (rs.next())
				{
					ret.add(rs.getString("SERVICE"));
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// On error the list holds whatever rows were read before the failure, possibly none.
		return ret;
	}
}
