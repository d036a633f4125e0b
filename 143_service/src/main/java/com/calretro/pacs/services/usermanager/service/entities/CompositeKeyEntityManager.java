/*
 * Reads, checks for and deletes rows of a table whose key spans several columns, with the whole
 * key passed as one string. The key column names come from the first constant of the entity enum,
 * and the key values come from the id string. Both are split on "&&" and paired by position into a
 * chain of "AND column=?" conditions whose values are bound as parameters. The table name is
 * resolved once, in the constructor, from the environment entry named by that first constant. Any
 * exception is printed and turns into null, false or no action.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.entities.BaseEntity;
import com.calretro.pacs.entities.BaseEntityManager;
import com.calretro.pacs.entities.EntityEnum;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

public abstract class CompositeKeyEntityManager<T extends Enum<T> & EntityEnum, S extends BaseEntity<String>>
		extends BaseEntityManager<T, S, String>
{
	/**
	 * The enum must have at least one constant, or getEnumConstants()[0] throws here and in every
	 * key lookup below.
	 */
	protected CompositeKeyEntityManager(Class<T> clazz)
	{
		super(clazz);
		this.clazz = clazz;
		this.tableName = IMEnv.getEnv(clazz.getEnumConstants()[0].getTableEnvName());
	}

	@Override
	public S getEntityById(String id)
	{
		try
		{
			Connection con = IMEnv.getDB();

			StringBuilder query = new StringBuilder();
			// composite ids and their field names are joined with "&&"
			String[] fieldNames = clazz.getEnumConstants()[0].getIdFieldName().split("&&");
			String[] ids = id.split("&&");

			// String.split drops trailing empty parts, so an id like "u1&&" yields one value and
			// fails this check instead of binding an empty string.
			if (fieldNames.length != ids.length)
			{
				Helper.ERRORLOG("Select by multiple ID failed. FiledNames: " + Arrays.toString(fieldNames) + " Ids: " + Arrays.toString(ids));
				return null;
			}

			// "WHERE 1 = 1" lets every key column append the same " AND col=?" fragment without
			// special handling for the first one.
			query.append("SELECT * FROM " + this.tableName + " WHERE 1 = 1");

			for (int i = 0; i < fieldNames.length; i++)
			{
				query.append(" AND " + fieldNames[i] + "=? ");
			}

			try (PreparedStatement select = con.prepareStatement(query.toString()))
			{
				for (int i = 0; i < fieldNames.length; i++)
				{
					// JDBC parameters are 1-based, so the value at ids[i] fills the placeholder
					// for fieldNames[i].
					select.setObject(i + 1, ids[i]);
				}

				ResultSet rs = select.executeQuery();

				// Only the first matching row is turned into an entity, through the inherited
				// fillInEntity; with no match the method falls through to null.
				if (rs.next())
				{
					return fillInEntity(rs);
				}
			}
		}
		catch (Exception ex)
		{
			// Any failure, including a null id reaching split, is printed and the method returns
			// null.
			ex.printStackTrace();
		}

		return null;
	}

	@Override
	public boolean exists(String id)
	{
		try
		{
			Connection con = IMEnv.getDB();

			StringBuilder query = new StringBuilder();

			String[] fieldNames = clazz.getEnumConstants()[0].getIdFieldName().split("&&");
			String[] ids = id.split("&&");

			if (fieldNames.length != ids.length)
			{
				Helper.ERRORLOG("Exists by multiple ID failed. FiledNames: " + Arrays.toString(fieldNames) + " Ids: " + Arrays.toString(ids));
				return false;
			}

			// Only whether a row exists matters, so no columns are fetched.
			query.append("SELECT 1 FROM " + this.tableName + " WHERE 1 = 1");

			for (int i = 0; i < fieldNames.length; i++)
			{
				query.append(" AND " + fieldNames[i] + "=?");
			}

			try (PreparedStatement select = con.prepareStatement(query.toString()))
			{
				for (int i = 0; i < fieldNames.length; i++)
				{
					select.setObject(i + 1, ids[i]);
				}

				ResultSet rs = select.executeQuery();

				// True as soon as one row matches all key columns.
				return rs.next();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return false;
	}

	@Override
	public void deleteById(String id)
	{
		try
		{
			Connection con = IMEnv.getDB();

			StringBuilder query = new StringBuilder();
			String[] fieldNames = clazz.getEnumConstants()[0].getIdFieldName().split("&&");
			String[] ids = id.split("&&");

			if (fieldNames.length != ids.length)
			{
				Helper.ERRORLOG("Delete by multiple ID failed. FiledNames: " + Arrays.toString(fieldNames) + " Ids: " + Arrays.toString(ids));
				return;
			}

			// A key that matches no rows deletes nothing and raises no error.
			query.append("DELETE FROM " + this.tableName + " WHERE 1 = 1");

			for (int i = 0; i < fieldNames.length; i++)
			{
				query.append(" AND " + fieldNames[i] + "=? ");
			}

			try (PreparedStatement delete = con.prepareStatement(query.toString()))
			{
				for (int i = 0; i < fieldNames.length; i++)
				{
					delete.setObject(i + 1, ids[i]);
				}

				delete.executeUpdate();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Deletes every row of the table with no condition, whatever the key layout.
	 */
	public void clear()
	{
		try
		{
			Connection con = IMEnv.getDB();

			StringBuilder query = new StringBuilder();

			query.append("DELETE FROM " + this.tableName);

			try (PreparedStatement delete = con.prepareStatement(query.toString()))
			{
				delete.executeUpdate();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

}
