/*
 * Manages rows that assign a user to a location, each with a default-for-user flag, in a table
 * named by the environment and with column names from the table broker. init resolves and caches
 * these names on first use, and each query method calls it before building parameterised SQL.
 * fillInEntity turns the stored flag string into an IMTypeyd value, and persist writes it back
 * with valueToString. persist calls exists first and then either updates or inserts. The remove
 * overloads all end in remove(String, Integer). Failures are printed and become null, false or no
 * action instead of being thrown.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;

import mellevex.imsession.IMEnv;
import mellevex.types.enumeration.IMTypeyd;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserLocationEntityManager
{
	private boolean inited = false;
	/**
	 * init resolves this together with the four column names below. It stays null until then.
	 */
	private String/*DBM*/ USERLOCATIONTBL;
	//db fields
	private String/*DBM*/ fieldUserLocId;
	private String/*DBM*/ fieldUserId;
	private String/*DBM*/ fieldLocationId;
	private String/*DBM*/ fieldBDefaultForUser;

	/**
	 * Runs the lookups only once. inited is set last, so a failed lookup is retried on the next
	 * call.
	 */
	private void init()
	{
		if (inited)
			return;
		
		USERLOCATIONTBL = IMEnv.getEnv("USERLOCATIONTBL");
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		fieldUserLocId = tb.getDbName("ULID");
		fieldUserId = tb.getDbName("ULUI");
		fieldLocationId = tb.getDbName("ULLI");
		fieldBDefaultForUser = tb.getDbName("ULDU");
		
		inited = true;
	}
	
	private UserLocationEntity fillInEntity(ResultSet rs) throws SQLException
	{
		init();
		
		UserLocationEntity entity = new UserLocationEntity();
		entity.setUserLocId(rs.getInt(fieldUserLocId));
		entity.setUserId(rs.getString(fieldUserId));
		entity.setLocationId(rs.getInt(fieldLocationId));
		// stringToValue turns the stored flag string into a value, and persist writes it back with
		// the matching valueToString.
		entity.setBDefaultForUser(IMTypeyd.stringToValue(rs.getString(fieldBDefaultForUser)));
		
		return entity;
	}
	
	public List<UserLocationEntity> getAll()
	{
		init();
		
		// An empty list means no rows, and null means the query failed.
		List<UserLocationEntity> entities = new ArrayList<UserLocationEntity>();
		try
		{
			Connection con = IMEnv.getDB();
			String/*SQL*/ q = "SELECT " + fieldUserLocId + ", " + fieldUserId + ", " + fieldLocationId + ", " + fieldBDefaultForUser + 
					" FROM " + USERLOCATIONTBL;
			
			try (PreparedStatement select = con.prepareStatement(q))
			{
				ResultSet rs = select.executeQuery();
				while (rs.next())
				{
					entities.add(fillInEntity(rs));
				}
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
		return entities;
	}

	public UserLocationEntity getUserLocationEntity(int userLocId)
	{
		init();
		
		UserLocationEntity entity = null;
		try
		{
			Connection con = IMEnv.getDB();
			String/*SQL*/ q = "SELECT " + fieldUserLocId + ", " + fieldUserId + ", " + fieldLocationId + ", " + fieldBDefaultForUser + 
					" FROM " + USERLOCATIONTBL + " WHERE " + fieldUserLocId + "=?";

			try (PreparedStatement select = con.prepareStatement(q))
			{
				select.setInt(1, userLocId);
				ResultSet rs = select.executeQuery();
				// Only the first matching row is used. The method returns null when nothing
				// matches or on error.
				if (rs.next())
				{
					entity = fillInEntity(rs);
				}
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
		return entity;
	}
	
	public List<UserLocationEntity> findByUserId(String userId)
	{
		init();
		
		List<UserLocationEntity> entities = new ArrayList<UserLocationEntity>();
		try
		{
			Connection con = IMEnv.getDB();
			String/*SQL*/ q = "SELECT " + fieldUserLocId + ", " + fieldUserId + ", " + fieldLocationId + ", " + fieldBDefaultForUser + 
					" FROM " + USERLOCATIONTBL + " WHERE " + fieldUserId + "=?";

			try (PreparedStatement select = con.prepareStatement(q))
			{
				select.setString(1, userId);
				ResultSet rs = select.executeQuery();
				while (rs.next())
				{
					entities.add(fillInEntity(rs));
				}
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
		return entities;
	}
	
	/**
	 * Lists every user assignment for one location, with the location id bound as an int.
	 */
	public List<UserLocationEntity> findByLocationId(int locationId)
	{
		init();
		
		List<UserLocationEntity> entities = new ArrayList<UserLocationEntity>();
		try
		{
			Connection con = IMEnv.getDB();
			String/*SQL*/ q = "SELECT " + fieldUserLocId + ", " + fieldUserId + ", " + fieldLocationId + ", " + fieldBDefaultForUser + 
					" FROM " + USERLOCATIONTBL + " WHERE " + fieldLocationId + "=?";

			try (PreparedStatement select = con.prepareStatement(q))
			{
				select.setInt(1, locationId);
				ResultSet rs = select.executeQuery();
				while (rs.next())
				{
					entities.add(fillInEntity(rs));
				}
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
		return entities;
	}

	/**
	 * A failure is printed and reported as false, which makes persist take the insert branch.
	 */
	public boolean exists(String userId, int LocationId)
	{
		init();
		
		try
		{
			Connection con = IMEnv.getDB();
			String/*SQL*/ q = "SELECT 1 FROM " + USERLOCATIONTBL + " WHERE " + fieldUserId + "=? AND " + fieldLocationId + "=?";
			try (PreparedStatement select = con.prepareStatement(q))
			{
				select.setString(1, userId);
				select.setInt(2, LocationId);
				
				ResultSet rs = select.executeQuery();
				return rs.next();
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Matches on the user-location pair, not on the entity's own id. The check and the write are
	 * two separate statements.
	 */
	public void persist(UserLocationEntity entity)
	{
		init();
		
		if (exists(entity.getUserId(), entity.getLocationId()))
		{
			try
			{
				Connection con = IMEnv.getDB();
				// The user and location columns are set to the same values they are matched on, so
				// in effect only the default flag changes.
				String/*SQL*/ q = 
						"UPDATE " + USERLOCATIONTBL + " SET " +
						fieldUserId + "=?, " +
						fieldLocationId + "=?, " +
						fieldBDefaultForUser + "=?" +
						" WHERE " + fieldUserId + "=? AND " + fieldLocationId + "=?";
				try (PreparedStatement update = con.prepareStatement(q))
				{
					// Parameters 1 to 3 fill the SET clause and parameters 4 and 5 fill the WHERE
					// clause, in that order.
					update.setString(1, entity.getUserId());
					update.setInt(2, entity.getLocationId());
					update.setString(3, IMTypeyd.valueToString(entity.getBDefaultForUser()));
					update.setString(4, entity.getUserId());
					update.setInt(5, entity.getLocationId());

					update.execute();
				}
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else
		{
			try
			{
				Connection con = IMEnv.getDB();
				// The link id column is not supplied, so the entity's own id is not stored.
				String/*SQL*/ q = 
					"INSERT INTO " + USERLOCATIONTBL + " (" + fieldUserId + ", " + fieldLocationId + ", " + fieldBDefaultForUser + ")" +
					" VALUES (?, ?, ?)";
				try (PreparedStatement insert = con.prepareStatement(q))
				{
					insert.setString(1, entity.getUserId());
					insert.setInt(2, entity.getLocationId());
					insert.setString(3, IMTypeyd.valueToString(entity.getBDefaultForUser()));

					insert.execute();
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Removes exactly one pair. The int location id is boxed to a non-null Integer, so the
	 * location condition is always added.
	 */
	public void remove(UserLocationEntity entity)
	{
		if (entity == null)
			return;

		remove(entity.getUserId(), entity.getLocationId());
	}
	
	/**
	 * Passing null as the location id deletes every location assignment for this user.
	 */
	public void remove(String userId)
	{
		remove(userId, null);
	}
	
	public void remove(String userId, Integer locationId)
	{
		// Only a null user id is rejected. An empty string still runs the delete with that value.
		if (userId == null)
			return;

		init();
		
		boolean bUseLocationId = locationId != null;
		
		// Example: locationId 5 gives WHERE <user col>=? AND <location col>=?, with 5 bound at
		// index 2. A null locationId gives the user condition alone.
		String/*SQL*/ q = "DELETE FROM " + USERLOCATIONTBL + 
				" WHERE " + fieldUserId + "=?" + (bUseLocationId ? (" AND " + fieldLocationId + "=?") : "");
		try
		{
			Connection con = IMEnv.getDB();
			try (PreparedStatement delete = con.prepareStatement(q))
			{
				delete.setString(1, userId);
				if (bUseLocationId)
				{
					delete.setInt(2, locationId);
				}
				
				delete.execute();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
