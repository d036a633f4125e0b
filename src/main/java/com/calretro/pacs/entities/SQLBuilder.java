/*
 * Builds a single INSERT statement field by field: each addParam appends a column name and keeps
 * its value, and execute closes the column list, adds one placeholder per value and runs the
 * statement on the connection from EPDBConnector. After execute has run, further addParam and
 * execute calls do nothing.
 */
package com.calretro.pacs.entities;

import com.calretro.pacs.store.EPDBConnector;
import mellevex.imsession.IMEnv;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class SQLBuilder
{
    protected StringBuilder query;
    protected List<Object> params;
    protected boolean executed;

    public SQLBuilder(String tableName)
    {
        query = new StringBuilder();
        query.append("INSERT INTO " + tableName + " (");
        params = new LinkedList<>();
        executed = false;
    }

    /**
     * A null or empty field name, or a null value, adds nothing, so that column is left out of the
     * insert rather than set to NULL.
     */
    public void addParam(String field, String value)
    {
        if (executed)
            return;
        if (field == null || "".equals(field))
            return;

        if (value != null)
        {
            query.append(field + ", ");
            params.add(value);
        }
    }

    /**
     * The int form has no null case, so the column is added whenever the field name is usable; the
     * value is boxed to Integer and later bound with setInt.
     */
    public void addParam(String field, int value)
    {
        if (executed)
            return;
        if (field == null || "".equals(field))
            return;

        query.append(field + ", ");
        params.add(value);

    }

    public void addParam(String field, Integer value)
    {
        if (executed)
            return;
        if (field == null || "".equals(field))
            return;

        if (value != null)
        {
            query.append(field + ", ");
            params.add(value);
        }
    }

    public void addParam(String field, Date value)
    {
        if (executed)
            return;
        if (field == null || "".equals(field))
            return;

        if (value != null)
        {
            query.append(field + ", ");
            params.add(value);
        }
    }

    public void execute() throws SQLException
    {
        if (executed)
            return;
        executed = true;
        // The builder is marked executed even when no value was added, so an empty builder never
        // issues a statement.
        if (params.isEmpty())
            return;

        // Removes the trailing ", " left by the last addParam; e.g. fields a and b give "INSERT
        // INTO t (a, b) VALUES (?, ?)".
        query.delete(query.length() - 2, query.length());
        query.append(") VALUES (");
        for (int i = 0; i < params.size() - 1; i++)
        {
            query.append("?, ");
        }
        query.append("?)");

        Connection con = EPDBConnector.tl_instance().getDB();

        try (PreparedStatement insert = con.prepareStatement(query.toString()))
        {
            for (int i = 0; i < params.size(); i++)
            {
                Object obj = params.get(i);
                // Dates are bound as a Timestamp built from getTime, which keeps the time of day.
                if (obj instanceof String)
                    insert.setString(i + 1, (String)obj);
                else if (obj instanceof Integer)
                    insert.setInt(i + 1, (Integer)obj);
                else if (obj instanceof Date)
                    insert.setTimestamp(i + 1, new Timestamp(((Date)obj).getTime()));
            }
            insert.execute();
        }
    }
}
