package com.calretro.pacs.entities;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds parameters in order, from index 1, and records their text for logging.
 */
public class PreparedStatementBuilder
{
    private int index = 1;
    final private PreparedStatement ps;
    private List<String> logValues;

    public PreparedStatementBuilder(PreparedStatement ps)
    {
        this.ps = ps;
        logValues = new ArrayList<>();
    }

    public void add(String string) throws SQLException
    {
        ps.setString(index, string);
        // Strings are quoted only in the log text, not in the bound value.
        logValues.add("'" + string + "'");
        index++;
    }

    public void add(int number) throws SQLException
    {
        ps.setInt(index, number);
        logValues.add(String.valueOf(number));
        index++;
    }

    public void add(long number) throws SQLException
    {
        ps.setLong(index, number);
        logValues.add(String.valueOf(number));
        index++;
    }

    /**
     * Log text only: each ? becomes a recorded value in order. A literal ? or % inside the
     * statement would shift or break the formatting.
     */
    public String getStatementText(String statement)
    {
        return String.format(statement.replace("?", "%s"), logValues.toArray());
    }
}
