/*
 * Entity manager for tables whose key spans several columns, given as one String id. The key
 * column names from the first enum constant's getIdFieldName and the id value are both split on
 * MULTIPLE_ID_SEPARATOR and matched by position, so the nth part binds to the nth column. Lookup,
 * existence check and delete each build a WHERE clause with one equality per column and bind the
 * parts as parameters. The varargs overloads join the parts into such an id first.
 */
package com.calretro.pacs.entities;

import com.calretro.pacs.store.EPDBConnector;
import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public abstract class BaseEntityCompositeIdManager<T extends Enum<T> & EntityIdEnum, S extends BaseEntityId<String>> extends BaseEntityIdManager<T, S, String>
{
    protected BaseEntityCompositeIdManager(Class<T> clazz)
    {
        super(clazz);
        this.clazz = clazz;
        tableName = IMEnv.getEnv(clazz.getEnumConstants()[0].getTableEnvName());
    }

    @Override
    public S getEntityById(String id) throws SQLException
    {
        Connection con = EPDBConnector.tl_instance().getDB();
        StringBuilder query = new StringBuilder();
        // Example: id field name "a&&b" and id "x&&y" give SELECT * FROM table WHERE 1 = 1 AND a=?
        // AND b=? with x and y bound. The always-true 1 = 1 lets every column add the same " AND "
        // form.
        String[] fieldNames = clazz.getEnumConstants()[0].getIdFieldName().split(EntityEnum.MULTIPLE_ID_SEPARATOR);
        String[] ids = id.split(EntityEnum.MULTIPLE_ID_SEPARATOR);
        // String.split drops trailing empty parts, so an id like "x&&" yields one part against two
        // columns and ends up here. The mismatch is logged and null is returned without querying.
        if (fieldNames.length != ids.length)
        {
            Helper.ERRORLOG("Select by multiple ID failed. FiledNames: " + Arrays.toString(fieldNames) + " Ids: " + Arrays.toString(ids));
            return null;
        }
        query.append("SELECT * FROM " + tableName + " WHERE 1 = 1");
        for (int i = 0; i < fieldNames.length; i++)
        {
            query.append(" AND " + fieldNames[i] + "=? ");
        }

        try (PreparedStatement select = con.prepareStatement(query.toString()))
        {
            for (int i = 0; i < fieldNames.length; i++)
            {
                select.setObject(i + 1, ids[i]);
            }
            ResultSet rs = select.executeQuery();
            // Only the first matching row is used; no match gives null.
            if (!rs.next())
            {
                return null;
            }
            return fillInEntity(rs);
        }
    }

    @Override
    public boolean exists(String id) throws SQLException
    {
        Connection con = EPDBConnector.tl_instance().getDB();
        StringBuilder query = new StringBuilder();
        String[] fieldNames = clazz.getEnumConstants()[0].getIdFieldName().split(EntityEnum.MULTIPLE_ID_SEPARATOR);
        String[] ids = id.split(EntityEnum.MULTIPLE_ID_SEPARATOR);
        if (fieldNames.length != ids.length)
        {
            Helper.ERRORLOG("Exists by multiple ID failed. FiledNames: " + Arrays.toString(fieldNames) + " Ids: " + Arrays.toString(ids));
            return false;
        }
        query.append("SELECT 1 FROM " + tableName + " WHERE 1 = 1");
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
            // True when at least one row matches every id part.
            return rs.next();
        }
    }

    @Override
    public void deleteById(String id) throws SQLException
    {
        Connection con = EPDBConnector.tl_instance().getDB();
        StringBuilder query = new StringBuilder();
        String[] fieldNames = clazz.getEnumConstants()[0].getIdFieldName().split(EntityEnum.MULTIPLE_ID_SEPARATOR);
        String[] ids = id.split(EntityEnum.MULTIPLE_ID_SEPARATOR);
        // On a part count mismatch nothing is deleted and no exception is thrown; only the error
        // log shows it.
        if (fieldNames.length != ids.length)
        {
            Helper.ERRORLOG("Delete by multiple ID failed. FiledNames: " + Arrays.toString(fieldNames) + " Ids: " + Arrays.toString(ids));
            return;
        }
        query.append("DELETE FROM " + tableName + " WHERE 1 = 1");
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

    /** exists by the id's parts, in the order of the id fields. */
    public boolean exists(String... idParts) throws SQLException
    {
        // A call with a single String argument resolves to exists(String), because Java prefers
        // the fixed-arity method; both paths run the same query.
        return exists(String.join(EntityEnum.MULTIPLE_ID_SEPARATOR, idParts));
    }

    /** deleteById by the id's parts, in the order of the id fields. */
    public void deleteById(String... idParts) throws SQLException
    {
        deleteById(String.join(EntityEnum.MULTIPLE_ID_SEPARATOR, idParts));
    }
}
