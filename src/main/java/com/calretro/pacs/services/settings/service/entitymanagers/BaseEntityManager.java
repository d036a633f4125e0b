/*
 * Gives entity managers shared JDBC reads, existence checks, deletes and an upsert over one table,
 * while subclasses supply row mapping and the insert and update statements. The constructor
 * fetches the table name once, from the environment key of the field enum's first constant. That
 * constant's getIdFieldame supplies the key column. persist ties the parts together: exists
 * decides whether updateEntity or insertEntity runs. Most query methods print every exception and
 * return null or false; getEntitiesCountByField throws instead.
 */
package com.calretro.pacs.services.settings.service.entitymanagers;

import com.calretro.pacs.services.settings.service.entities.BaseEntity;
import com.calretro.pacs.services.settings.service.entities.EntityEnum;

import mellevex.imsession.IMEnv;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Base entity manager for an entity
 * @param <T> extends Enum with (and also should implement EntityEnum!)
 * @param <S> entity model, which should extend BaseEntity
 * @param <R> type of PK identifier (the same as in T@getIdFieldame)
 */
public abstract class BaseEntityManager<T extends Enum<T>& EntityEnum,S extends BaseEntity<R>, R> {

    /**
     * Kept so that each key query can read the key column from the enum's first constant.
     */
    Class<T> clazz;

    protected String tableName;
    public BaseEntityManager(Class<T> clazze) {
        this.clazz = clazze;
        // Needs the enum to have at least one constant, or the indexing throws. It assumes every
        // constant names the same table, as the shown enums do.
        tableName = IMEnv.getEnv(clazze.getEnumConstants()[0].getTableEnvName());
    }

    protected abstract S fillInEntity(ResultSet rs) throws SQLException;

    public List<S> getEntities() {
        List<S> entities = new ArrayList<>();
        try {
            Connection con = IMEnv.getDB();
            StringBuilder query = new StringBuilder();
            query.append("SELECT * FROM " + tableName);
            try (PreparedStatement select = con.prepareStatement(query.toString())) {
                ResultSet rs = select.executeQuery();
                while(rs.next()) {
                    entities.add(fillInEntity(rs));
                }
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
            // null means the query failed, while an empty list means the table has no rows.
            return null;
        }
        return entities;
    }

    public S getEntityById(R id) {
        try {
            Connection con = IMEnv.getDB();
            StringBuilder query = new StringBuilder();
            // Matches on the key column, and only the first matching row is mapped.
            query.append("SELECT * FROM " + tableName + " WHERE " + clazz.getEnumConstants()[0].getIdFieldame() + "=?");
            try (PreparedStatement select = con.prepareStatement(query.toString())) {
                select.setObject(1, id);
                ResultSet rs = select.executeQuery();
                if(rs.next())
                {
                    return fillInEntity(rs);
                }
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
        // Returns null both when no row matches and, above, when the query fails, so callers
        // cannot tell the two apart.
        return null;
    }

    /**
     * Returns every row whose filterField column equals filterValue; as in getEntities, null
     * signals a failed query.
     */
    public List<S> getEntitiesByField(T filterField, Object filterValue) {
        List<S> entities = new ArrayList<>();
        try {
            Connection con = IMEnv.getDB();
            StringBuilder query = new StringBuilder();
            query.append("SELECT * FROM " + tableName + " WHERE " + filterField.getFieldName() + "=?");
            try (PreparedStatement select = con.prepareStatement(query.toString())) {
                if (filterValue == null)
                    select.setNull(1, Types.VARCHAR); //a null filter value is bound as a varchar
                else
                    select.setObject(1, filterValue);
                ResultSet rs = select.executeQuery();
                while(rs.next()) {
                    entities.add(fillInEntity(rs));
                }
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
        return entities;
    }

    public int getEntitiesCountByField(T filterField, Object filterValue) throws SQLException {
        Connection con = IMEnv.getDB();
        StringBuilder query = new StringBuilder();
        query.append("SELECT count(*) as sum FROM " + tableName + " WHERE " + filterField.getFieldName() + "=?");
        try (PreparedStatement select = con.prepareStatement(query.toString())) {
            if (filterValue == null)
                select.setNull(1, Types.VARCHAR); //a null filter value is bound as a varchar
            else
                select.setObject(1, filterValue);
            ResultSet rs = select.executeQuery();
            // count(*) yields one row, read through the alias sum; unlike the other queries, SQL
            // errors reach the caller.
            rs.first();
            return rs.getInt("sum");
        }
    }

    public boolean exists(R id) {
        try {
            Connection con = IMEnv.getDB();
            String q = "SELECT 1 FROM " + tableName + " WHERE " + clazz.getEnumConstants()[0].getIdFieldame() + "=?";
            try (PreparedStatement select = con.prepareStatement(q)) {
                select.setObject(1, id);
                ResultSet rs = select.executeQuery();
                // True when at least one row has the key; any failure reports false.
                return rs.next();
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    public void persist(S entity)
    {
        // The check and the write are separate statements, and a failed exists reports false,
        // which leads to an insert.
        if(exists(entity.getId()))
            updateEntity(entity);
        else
            insertEntity(entity);
    }

    public abstract void updateEntity(S entity);

    public abstract void insertEntity(S entity);

    protected Integer getInteger(ResultSet rs, String fieldName) throws SQLException
    {
        // rs.getInt returns 0 for SQL NULL, so checking for null first keeps NULL apart from a
        // real 0.
        if(rs.getObject(fieldName) == null)
            return null;
        return rs.getInt(fieldName);
    }

    public void deleteById(R id)
    {
        try {
            Connection con = IMEnv.getDB();
            String q = "DELETE FROM " + tableName + " WHERE " + clazz.getEnumConstants()[0].getIdFieldame() + "=?";
            try (PreparedStatement delete = con.prepareStatement(q)) {
                delete.setObject(1, id);
                // Deleting a missing id changes no rows and raises nothing.
                delete.executeUpdate();
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void setInteger(PreparedStatement ps, int colNum, Integer value) throws SQLException
    {
        // A null Integer is bound as SQL NULL of NUMERIC type, since setInt cannot take null.
        if(value == null)
            ps.setNull(colNum, Types.NUMERIC);
        else
            ps.setInt(colNum, value);
    }

    public String getTableName() {
        return tableName;
    }
}
