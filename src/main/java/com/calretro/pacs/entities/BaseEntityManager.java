/*
 * Generic table access for entities whose columns are described by an enum. The table name is read
 * from IMEnv using the first enum constant's getTableEnvName, and subclasses turn rows into
 * entities with fillInEntity and write them with insertEntity. Queries cover all rows, counts and
 * rows whose chosen field is in a list of values, plus deletes by field and of the whole table.
 * Each method gets its connection from EPDBConnector.tl_instance().getDB() and binds the filter
 * values as parameters.
 */
package com.calretro.pacs.entities;

import com.calretro.pacs.store.EPDBConnector;
import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseEntityManager<T extends Enum<T> & EntityEnum, S extends BaseEntity>
{
    protected Class<T> clazz;
    protected String tableName;

    protected BaseEntityManager(Class<T> clazz)
    {
        this.clazz = clazz;
        // The enum must declare at least one constant, because the first one supplies the table
        // name setting.
        tableName = IMEnv.getEnv(clazz.getEnumConstants()[0].getTableEnvName());
    }

    protected abstract S fillInEntity(ResultSet rs) throws SQLException;

    public List<S> getEntities() throws SQLException
    {
        List<S> entities = new ArrayList<>();

        Connection con = EPDBConnector.tl_instance().getDB();

        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM " + tableName);

        try (PreparedStatement select = con.prepareStatement(query.toString()))
        {
            ResultSet rs = select.executeQuery();
            while (rs.next())
            {
                entities.add(fillInEntity(rs));
            }
        }

        return entities;
    }
    
    public int getEntitiesCount() throws SQLException
    {
        Connection con = EPDBConnector.tl_instance().getDB();

        StringBuilder query = new StringBuilder();
        // The count is aliased as sum and read back by that name; with no rows, count(*) still
        // returns one row holding 0.
        query.append("SELECT count(*) as sum FROM " + tableName);

        try (PreparedStatement select = con.prepareStatement(query.toString()))
        {
            ResultSet rs = select.executeQuery();
            rs.next();
            return (rs.getInt("sum"));
        }
    }
    public List<S> getEntitiesByField(T filterField, Object... filterValue) throws SQLException
    {
        return getEntitiesByField(null, true, filterField, filterValue);
    }
    
    public List<S> getEntitiesByField(T orderField, T filterField, Object... filterValue) throws SQLException
    {
        return getEntitiesByField(orderField, true, filterField, filterValue);
    }
    /**
     * asc matters only when an orderField is given: null or true sorts ascending, and false
     * appends desc.
     */
    public List<S> getEntitiesByField(T orderField, Boolean asc, T filterField, Object... filterValue) throws SQLException
    {
        List<S> entities = new ArrayList<>();

        // With no filter values this returns every row unfiltered, unlike deleteEntitiesByField,
        // which then deletes nothing.
        if (filterValue == null || filterValue.length == 0)
        {
            return getEntities();
        }
        Connection con = EPDBConnector.tl_instance().getDB();

        StringBuilder query = new StringBuilder();
        // There is one placeholder per value, so three values give "WHERE field in (?,?,?)", bound
        // in order from index 1.
        query.append("SELECT * FROM " + tableName + " WHERE " + filterField.getFieldName() + " in (");
        query.append("?");
        for (int i = 1; i < filterValue.length; i++)
        {
            query.append(",?");
        }
        query.append(")");
        if (orderField != null)
        {
            query.append(" order by " + orderField.getFieldName());
            if (asc != null && !asc)
            {
                query.append(" desc");
            }
        }

        try (PreparedStatement select = con.prepareStatement(query.toString()))
        {
            for (int i = 0; i < filterValue.length; i++)
            {
                setObject(select, i + 1, filterValue[i]);
            }
            ResultSet rs = select.executeQuery();
            while (rs.next())
            {
                entities.add(fillInEntity(rs));
            }
        }

        return entities;
    }

    public int getEntitiesCountByField(T filterField, Object... filterValue) throws SQLException
    {
        Connection con = EPDBConnector.tl_instance().getDB();
        
        // Same empty-input rule as the list query: no values means the unfiltered total.
        if (filterValue == null || filterValue.length == 0)
        {
            return getEntitiesCount();
        }

        StringBuilder query = new StringBuilder();
        query.append("SELECT count(*) as sum FROM " + tableName + " WHERE " + filterField.getFieldName() + " in (");
        query.append("?");
        for (int i = 1; i < filterValue.length; i++)
        {
            query.append(",?");
        }
        query.append(")");

        Helper.DEBUG("query:"+query);
        try (PreparedStatement select = con.prepareStatement(query.toString()))
        {
            for (int i = 0; i < filterValue.length; i++)
            {
                setObject(select, i + 1, filterValue[i]);
                Helper.DEBUG("setObject ("+(i+1)+"):"+filterValue[i]);

            }
            ResultSet rs = select.executeQuery();
            rs.next();
            return (rs.getInt("sum"));
        }

    }

    public void deleteEntitiesByField(T filterField, Object... filterValue) throws SQLException
    {
        // No values means no delete at all, so an empty value list never clears the table.
        if (filterValue == null || filterValue.length == 0)
        {
            return;
        }
        Connection con = EPDBConnector.tl_instance().getDB();

        StringBuilder query = new StringBuilder();
        query.append("DELETE FROM " + tableName + " WHERE " + filterField.getFieldName() + " in (");
        query.append("?");
        for (int i = 1; i < filterValue.length; i++)
        {
            query.append(",?");
        }
        query.append(")");

        try (PreparedStatement delete = con.prepareStatement(query.toString()))
        {
            for (int i = 0; i < filterValue.length; i++)
            {
                setObject(delete, i + 1, filterValue[i]);
            }
            delete.executeUpdate();
        }
    }

    /**
     * Plain insert by default; BaseEntityIdManager overrides this to update rows that already
     * exist.
     */
    public void persist(S entity) throws SQLException
    {
        insertEntity(entity);
    }

    public abstract void insertEntity(S entity) throws SQLException;

    /**
     * getObject is checked first because JDBC getInt returns 0 for SQL NULL, which would hide a
     * missing value.
     */
    protected Integer getInteger(ResultSet rs, String fieldName) throws SQLException
    {
        if (rs.getObject(fieldName) == null)
            return null;
        return rs.getInt(fieldName);
    }

    protected void setInteger(PreparedStatement ps, int colNum, Integer value) throws SQLException
    {
        if (value == null)
            ps.setNull(colNum, Types.NUMERIC);
        else
            ps.setInt(colNum, value);
    }

    /**
     * A null value is bound as SQL NULL; in an IN list it matches no rows, since a comparison with
     * NULL is never true.
     */
    protected void setObject(PreparedStatement ps, int colNum, Object value) throws SQLException
    {
        if (value == null)
            ps.setNull(colNum, Types.NULL);
        else
            ps.setObject(colNum, value);
    }

    /**
     * Deletes every row of the table, with no filter.
     */
    public void clear() throws SQLException
    {
        Connection con = EPDBConnector.tl_instance().getDB();

        StringBuilder query = new StringBuilder();
        query.append("DELETE FROM " + tableName);
        try (PreparedStatement delete = con.prepareStatement(query.toString()))
        {
            delete.executeUpdate();
        }
    }
}
