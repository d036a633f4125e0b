/*
 * Adds single-column key operations to the entity manager: fetch by id, existence check, delete by
 * id, and a persist that updates or inserts. The key column is the first enum constant's
 * getIdFieldName, and the id is bound as a single parameter.
 */
package com.calretro.pacs.entities;

import com.calretro.pacs.store.EPDBConnector;
import mellevex.imsession.IMEnv;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class BaseEntityIdManager<T extends Enum<T> & EntityIdEnum, S extends BaseEntityId<R>, R> extends BaseEntityManager<T, S>
{
    protected BaseEntityIdManager(Class<T> clazz)
    {
        super(clazz);
    }

    /**
     * Returns the entity filled from the first row whose key equals id, or null when no row
     * matches.
     */
    public S getEntityById(R id) throws SQLException
    {
        Connection con = EPDBConnector.tl_instance().getDB();
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM " + tableName + " WHERE " + clazz.getEnumConstants()[0].getIdFieldName() + "=?");

        try (PreparedStatement select = con.prepareStatement(query.toString()))
        {
            select.setObject(1, id);
            ResultSet rs = select.executeQuery();
            if (!rs.next())
                return null;
            return fillInEntity(rs);
        }
    }
    
    public boolean exists(R id) throws SQLException
    {
        Connection con = EPDBConnector.tl_instance().getDB();
        String q = "SELECT 1 FROM " + tableName + " WHERE " + clazz.getEnumConstants()[0].getIdFieldName() + "=?";
        try (PreparedStatement select = con.prepareStatement(q))
        {
            select.setObject(1, id);
            ResultSet rs = select.executeQuery();
            return rs.next();
        }
    }

    /**
     * Runs exists and then a separate update or insert statement, so an entity whose id already
     * has a row is updated through the subclass and any other entity is inserted.
     */
    @Override
    public void persist(S entity) throws SQLException
    {
        if (exists(entity.getId()))
        {
            updateEntity(entity);
        }
        else
        {
            insertEntity(entity);
        }
    }

    public abstract void updateEntity(S entity) throws SQLException;


    /**
     * Deleting an id with no matching row affects nothing and is not reported.
     */
    public void deleteById(R id) throws SQLException
    {
        try
        {
            Connection con = EPDBConnector.tl_instance().getDB();
            String q = "DELETE FROM " + tableName + " WHERE " + clazz.getEnumConstants()[0].getIdFieldName() + "=?";

                try (PreparedStatement delete = con.prepareStatement(q))
                {
                    delete.setObject(1, id);
                    delete.executeUpdate();
                }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
