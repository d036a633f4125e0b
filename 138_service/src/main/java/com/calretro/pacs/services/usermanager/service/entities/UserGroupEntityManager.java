/*
 * Reads and writes rows that link a user id to a group id, in a table named by the environment and
 * with column names supplied by the table broker. Each data method calls init before building its
 * SQL. init resolves these names once and caches them. Values are bound as parameters, and each
 * result row becomes an entity through fillInEntity. Database failures are printed and turned into
 * a fallback result of null, false, true or no action, never thrown. persist checks exists first,
 * so repeated calls do not add the same user-group pair twice.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;

import mellevex.imsession.IMEnv;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserGroupEntityManager
{
	/**
	 * Becomes true once init has resolved the names. Until then the table and column fields below
	 * are null.
	 */
	private boolean inited = false;
	/**
	 * Read from the environment key of the same name. init fills it in.
	 */
	private String/*DBM*/ USERGROUPTBL;
	
	public String getTable()
	{
		init();
		return USERGROUPTBL;
	}
	
	//db fields
	private String/*DBM*/ fieldUserGroupId;
	private String/*DBM*/ fieldUserId;
	private String/*DBM*/ fieldGroupId;

	/**
	 * Resolves the table name and the three column names on first use, and returns at once on
	 * every later call, so every method can call it freely. The broker is fetched through the
	 * Connector singleton only while resolution actually runs.
	 */
	private void init()
	{
		if (inited)
			return;
		
		USERGROUPTBL = IMEnv.getEnv("USERGROUPTBL");
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		fieldUserGroupId = tb.getDbName("UGID");
		fieldUserId = tb.getDbName("UGUI");
		fieldGroupId = tb.getDbName("UGGI");
		
		// This flag is set last. If a lookup above throws, inited stays false and the next call
		// retries the whole resolution.
		inited = true;
	}

	/**
	 * Maps the current row by the resolved column names. The caller must already have moved rs
	 * onto a row with next().
	 */
	private UserGroupEntity fillInEntity(ResultSet rs) throws SQLException
	{
		init();
		
		UserGroupEntity entity = new UserGroupEntity();
		entity.setUserGroupId(rs.getInt(fieldUserGroupId));
		entity.setUserId(rs.getString(fieldUserId));
		entity.setGroupId(rs.getString(fieldGroupId));
		
		return entity;
	}
	
	public List<UserGroupEntity> getAll()
	{
		init();
		
		// An empty list means there were no rows, while null (below) means the query failed, so
		// callers have to tell the two apart.
		List<UserGroupEntity> entities = new ArrayList<UserGroupEntity>();
		try
		{
			Connection con = IMEnv.getDB();
			String/*SQL*/ q = "SELECT " + fieldUserGroupId + ", " + fieldUserId + ", " + fieldGroupId + " FROM " + USERGROUPTBL;
			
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
	
	/**
	 * Looks up one link by its id. It returns null both when no row matches and when the query
	 * fails.
	 */
	public UserGroupEntity getUserGroupEntity(int userGroupId)
	{
		init();
		
		UserGroupEntity entity = null;
		try
		{
			Connection con = IMEnv.getDB();
			String/*SQL*/ q = "SELECT " + fieldUserGroupId + ", " + fieldUserId + ", " + fieldGroupId + " FROM " + USERGROUPTBL + " WHERE " + fieldUserGroupId + "=?";

			try (PreparedStatement select = con.prepareStatement(q))
			{
				select.setInt(1, userGroupId);
				ResultSet rs = select.executeQuery();
				// Only the first row is read, and any further matches are ignored.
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
	
	/**
	 * Finds the link for a user-group pair and takes the first row if there are several. It
	 * returns null when the pair is absent or on error.
	 */
	public UserGroupEntity getUserGroupEntity(String userId, String groupId)
	{
		init();
		
		UserGroupEntity entity = null;
		try
		{
			Connection con = IMEnv.getDB();
			String/*SQL*/ q = "SELECT " + fieldUserGroupId + ", " + fieldUserId + ", " + fieldGroupId + " FROM " + USERGROUPTBL + " WHERE " + fieldUserId + "=? AND " + fieldGroupId + "=?";

			try (PreparedStatement select = con.prepareStatement(q))
			{
				select.setString(1, userId);
				select.setString(2, groupId);
				ResultSet rs = select.executeQuery();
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
	
	/**
	 * Lists all links for one user. The list is empty when there are none and null on failure.
	 */
	public List<UserGroupEntity> findByUserId(String userId)
	{
		init();
		
		List<UserGroupEntity> entities = new ArrayList<UserGroupEntity>();
		try
		{
			Connection con = IMEnv.getDB();
			String/*SQL*/ q = "SELECT " + fieldUserGroupId + ", " + fieldUserId + ", " + fieldGroupId + " FROM " + USERGROUPTBL + " WHERE " + fieldUserId + "=?";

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
	 * Works like findByUserId but filters on the group column.
	 */
	public List<UserGroupEntity> findByGroupId(String groupId)
	{
		init();
		
		List<UserGroupEntity> entities = new ArrayList<UserGroupEntity>();
		try
		{
			Connection con = IMEnv.getDB();
			String/*SQL*/ q = "SELECT " + fieldUserGroupId + ", " + fieldUserId + ", " + fieldGroupId + " FROM " + USERGROUPTBL + " WHERE " + fieldGroupId + "=?";

			try (PreparedStatement select = con.prepareStatement(q))
			{
				select.setString(1, groupId);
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
	 * Tests for a matching row with SELECT 1, which reads no columns. Any failure is reported as
	 * false, which persist then treats as no existing row.
	 */
	public boolean exists(String userId, String groupId)
	{
		init();
		
		try
		{
			Connection con = IMEnv.getDB();
			String/*SQL*/ q = "SELECT 1 FROM " + USERGROUPTBL + " WHERE " + fieldUserId + "=? AND " + fieldGroupId + "=?";
			try (PreparedStatement select = con.prepareStatement(q))
			{
				select.setString(1, userId);
				select.setString(2, groupId);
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
	 * Inserts only the user and group columns, so the entity's own link id is ignored. Nothing is
	 * returned or thrown, and a failed insert shows up only as a printed stack trace.
	 */
	public void persist(UserGroupEntity entity)
	{
		init();
		
		// Example: persisting user u1 in group g1 twice leaves one row, because the second call
		// returns here.
		if (exists(entity.getUserId(), entity.getGroupId()))
		{
			return;			
		}
		
		try
		{
			Connection con = IMEnv.getDB();
			String/*SQL*/ q = 
					"INSERT INTO " + USERGROUPTBL + " (" + fieldUserId + ", " + fieldGroupId + ")" +
					" VALUES (?, ?)";
			try (PreparedStatement insert = con.prepareStatement(q))
			{
				insert.setString(1, entity.getUserId());
				insert.setString(2, entity.getGroupId());

				insert.execute();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void removeByUserId(String userId)
	{
		remove(userId, true);
	}

	public void removeByGroupId(String groupId)
	{
		remove(groupId, false);
	}

	/**
	 * Routes a single id to the two-argument remove and passes null for the other, so only one
	 * column filters the delete.
	 */
	private void remove(String userIdOrGroupId, boolean bUserId)
	{
		if (bUserId)
		{
			remove(userIdOrGroupId, null);
		}
		else
		{
			remove(null, userIdOrGroupId);
		}
	}

	/**
	 * Null and empty strings both count as absent. When both arguments are absent nothing is
	 * deleted, and init is not even called.
	 */
	public void remove(String userId, String groupId)
	{
		boolean bUseUserId = userId != null && !userId.isEmpty();
		boolean bUseGroupId = groupId != null && !groupId.isEmpty();
		
		if (!bUseUserId && !bUseGroupId)
			return;
		
		init();
		
		// Example: userId u1 with groupId null gives DELETE FROM <table> WHERE <user col>=?. With
		// both set it gives WHERE <user col>=? AND <group col>=?. The early return above
		// guarantees at least one condition.
		String/*SQL*/ q = "DELETE FROM " + USERGROUPTBL + 
				" WHERE" +
				(bUseUserId ? (" " + fieldUserId + "=?") : "") +
				( (bUseUserId && bUseGroupId) ? " AND" : "") +
				(bUseGroupId ? (" " + fieldGroupId + "=?") : "");
				
		try
		{
			Connection con = IMEnv.getDB();
			try (PreparedStatement delete = con.prepareStatement(q))
			{
				// Indexes follow the order of the conditions. A lone group id binds at index 1,
				// and after a user id it binds at index 2.
				int paramIndex = 1;
				if (bUseUserId)
				{
					delete.setString(paramIndex, userId);
					++paramIndex;
				}
				if (bUseGroupId)
				{
					delete.setString(paramIndex, groupId);
				}
					
				delete.execute();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * The column-name getters resolve the names first, so callers can build their own SQL against
	 * this table.
	 */
	public String/*DBM*/ getFieldUserGroupId()
	{
		init();
		return fieldUserGroupId;
	}

	public String/*DBM*/ getFieldUserId()
	{
		init();
		return fieldUserId;
	}

	public String/*DBM*/ getFieldGroupId()
	{
		init();
		return fieldGroupId;
	}

	/**
	 * Counts rows under the alias cnt. It reports true when the count is zero, when no row comes
	 * back, or when the query fails.
	 */
	public boolean isEmpty()
	{
		init();
		try
		{
			Connection con = IMEnv.getDB();
			String/*SQL*/ q = "SELECT count(*) cnt FROM " + USERGROUPTBL;
			try (PreparedStatement select = con.prepareStatement(q))
			{
				ResultSet rs = select.executeQuery();
				return (rs.next() ? rs.getInt("cnt") == 0 : true);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return true;
		}
	}
	
	// copies the user/group assignments from the legacy Access table
	public void fill78Upgrade()
	{
		init();
		try
		{
			Connection con = IMEnv.getDB();
			// replace into copies each user and group pair, replacing any existing row that
			// clashes on a unique key. Unlike persist, it makes no exists check, and it leaves the
			// link id column to the database.
			String/*SQL*/ q = "replace into " + USERGROUPTBL + " (" + fieldUserId + ", " + fieldGroupId +") select userid, agroup from Access";
			try (PreparedStatement update = con.prepareStatement(q))
			{
				update.executeUpdate();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
