/*
 * Gives a single shared object that maps rows of the group table to GroupEntity instances. Each
 * public method first calls init, which on its first run looks up the table name from the
 * environment and the column names, four through the table broker and two fixed, then caches them.
 * Reads select the same six columns and pass each row to fillInEntity. persist uses exists to
 * choose between UPDATE and INSERT, and remove deletes by id. Database errors are printed: lookups
 * return null, exists returns false, and writes return with no effect.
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

public class GroupEntityManager
{
	/**
	 * Set only after every name below has been assigned, so later calls reuse the cached names.
	 */
	private boolean inited = false;
	
	/**
	 * These stay null until init runs, which is why every method calls init before building SQL.
	 */
	private String GROUPSTBL;
	private String fieldId;
	private String fieldRights;
	private String fieldHardRights;
	private String fieldTimeZone;
	private String fieldVersion;
	private String fieldLocationNeeded;
	
	private static GroupEntityManager manager;
	
	/**
	 * synchronized keeps concurrent first calls from creating two instances.
	 */
	public static synchronized GroupEntityManager getInstance()
	{
		if (manager == null)
		{
			manager = new GroupEntityManager();
		}
		
		return manager;
	}
	
	/**
	 * Does no lookups, so creating the instance needs neither the environment nor the broker.
	 */
	protected GroupEntityManager()
	{		
	}
	
	// resolves table and column names lazily on first use
	private void init()
	{
		if (inited) return;
		
		GROUPSTBL = IMEnv.getEnv("GROUPSTBL");
		
		// The broker translates short codes such as "GRID" into the real column names.
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		
		fieldId = tb.getDbName("GRID");
		// The two rights columns use fixed names instead of broker lookups.
		fieldRights = "GROUPSRIGHTS";
		fieldHardRights = "HARDRIGHTS";
		fieldTimeZone = tb.getDbName("GRTZ");
		fieldVersion = tb.getDbName("GVER");
		fieldLocationNeeded = tb.getDbName("GRLE");
		
		inited = true;
	}
	
	private GroupEntity fillInEntity(ResultSet rs) throws SQLException
	{
		init();
		
		GroupEntity entity = new GroupEntity();
		
		// Columns are read by name, so every query feeding this method must select all six of
		// them.
		entity.setId(rs.getString(this.fieldId));
		entity.setRights(rs.getString(this.fieldRights));
		entity.setHardRights(rs.getString(this.fieldHardRights));
		entity.setVersion(rs.getInt(this.fieldVersion));
		// The stored string is converted into an IMTypeyd value; persist converts it back with
		// valueToString.
		entity.setLocationNeeded(IMTypeyd.stringToValue(rs.getString(this.fieldLocationNeeded)));
		entity.setTimezone(rs.getString(this.fieldTimeZone));
				
		return entity;
	}
	
	public List<GroupEntity> getGroupEntitis()
	{
		init();
		
		List<GroupEntity> entities = new ArrayList<GroupEntity>();
		
		try
		{
			Connection con = IMEnv.getDB();
			
			// Sorting on UPPER(id) ignores case, so "alpha" comes before "Beta".
			String q = "SELECT " 
					+ this.fieldId + ", " 
					+ this.fieldRights + ", "
					+ this.fieldHardRights + ", "
					+ this.fieldVersion + ", "
					+ this.fieldLocationNeeded + ", "
					+ this.fieldTimeZone
					+ " FROM " + this.GROUPSTBL
					+ " order by UPPER(" + this.fieldId + ")";
			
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
			// Returning null instead of a partial list lets callers tell a failure (null) from a
			// table with no groups (empty list).
			return null;
		}

		return entities;
	}
	
	public GroupEntity getGroupEntityById(String id)
	{
		init();
		
		GroupEntity entity = null;
		
		try
		{
			Connection con = IMEnv.getDB();
			
			String q = "SELECT " 
					+ this.fieldId + ", " 
					+ this.fieldRights + ", "
					+ this.fieldHardRights + ", "
					+ this.fieldVersion + ", "
					+ this.fieldLocationNeeded + ", "
					+ this.fieldTimeZone
					+ " FROM " + this.GROUPSTBL
					+ " WHERE " + this.fieldId + "=?";
			
			try (PreparedStatement select = con.prepareStatement(q))
			{
				select.setString(1, id);
				ResultSet rs = select.executeQuery();
				
				// If no row matches, entity stays null, the same result as an error.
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
	
	public boolean exists(String id)
	{
		init();
		
		try
		{
			Connection con = IMEnv.getDB();
			
			String q = "SELECT " 
					+ this.fieldId 
					+ " FROM " + this.GROUPSTBL
					+ " WHERE " + this.fieldId + "=?";
			
			try (PreparedStatement select = con.prepareStatement(q))
			{
				select.setString(1, id);
				ResultSet rs = select.executeQuery();
				
				// True if at least one row has this id.
				return rs.next();
			}
			
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return false;
	}
	
	public void persist(GroupEntity entity)
	{
		init();
		
		// exists runs its own query, and an error inside it reports false, so persist then takes
		// the INSERT branch.
		if (this.exists(entity.getId()))
		{
			try
			{
				Connection con = IMEnv.getDB();
	
				// Every column except the id is overwritten, and the id is used only to pick the
				// row.
				String q = "UPDATE " + this.GROUPSTBL + " SET "
						+ this.fieldRights + "=?, "
						+ this.fieldHardRights + "=?, "
						+ this.fieldVersion + "=?, "
						+ this.fieldLocationNeeded + "=?, "
						+ this.fieldTimeZone + "=?"
						+ " WHERE " + this.fieldId + "=?";
	
				try (PreparedStatement update = con.prepareStatement(q))
				{
					update.setString(1, entity.getRights());
					update.setString(2, entity.getHardRights());
					update.setInt(3, entity.getVersion());
					update.setString(4, IMTypeyd.valueToString(entity.getLocationNeeded()));
					update.setString(5, entity.getTimezone());
					update.setString(6, entity.getId());
	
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
	
				// The placeholder order matches the column list: id, rights, hard rights, version,
				// location-needed, timezone.
				String q = "INSERT INTO " + this.GROUPSTBL + " ("
						+ this.fieldId + ", "
						+ this.fieldRights + ", "
						+ this.fieldHardRights + ", "
						+ this.fieldVersion + ", "
						+ this.fieldLocationNeeded + ", "
						+ this.fieldTimeZone
						+ ")" 
						+ " VALUES (?, ?, ?, ?, ?, ?)";
	
				try (PreparedStatement insert = con.prepareStatement(q))
				{
					insert.setString(1, entity.getId());
					insert.setString(2, entity.getRights());
					insert.setString(3, entity.getHardRights());
					insert.setInt(4, entity.getVersion());
					insert.setString(5, IMTypeyd.valueToString(entity.getLocationNeeded()));
					insert.setString(6, entity.getTimezone());
	
					insert.execute();
				}
	
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	public void remove(GroupEntity entity)
	{
		init();
		
		try
		{
			Connection con = IMEnv.getDB();

			// Only the entity's id is used, and an id with no row deletes nothing.
			String q = "DELETE FROM " + this.GROUPSTBL + " WHERE " + this.fieldId + "=?";

			try (PreparedStatement delete = con.prepareStatement(q))
			{
				delete.setString(1, entity.getId());

				delete.execute();
			}

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
