/*
 * Binds values to a statement's placeholders in call order, starting at index 1, and keeps each
 * value as text so getStatementText can show the statement with the values filled in for logging.
 * Values go to either a plain PreparedStatement or the store's SmartPreparedStatement, whichever
 * the builder was made with.
 */
package com.calretro.pacs.entities;

import com.calretro.pacs.store.SmartPreparedStatement;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PreparedStatementBuilder
{
    private int index = 1;
    final private PreparedStatement ps;
    /** The statement of the store, used in place of ps when the builder is made on one. */
    final private SmartPreparedStatement sps;
    private List<String> logValues;

    public PreparedStatementBuilder(PreparedStatement ps)
    {
        this.ps = ps;
        this.sps = null;
        logValues = new ArrayList<>();
    }

    public PreparedStatementBuilder(SmartPreparedStatement sps)
    {
        this.ps = null;
        this.sps = sps;
        logValues = new ArrayList<>();
    }

    /**
     * Strings are logged in single quotes and numbers bare. Each add moves the index on by one, so
     * the call order must match the placeholder order.
     */
    public void add(String string) throws SQLException
    {
        if (sps != null) sps.setStringArg(index, string); else ps.setString(index, string);
        logValues.add("'" + string + "'");
        index++;
    }

    public void add(int number) throws SQLException
    {
        if (sps != null) sps.setIntArg(index, number); else ps.setInt(index, number);
        logValues.add(String.valueOf(number));
        index++;
    }

    public void add(long number) throws SQLException
    {
        if (sps != null) sps.setLongArg(index, number); else ps.setLong(index, number);
        logValues.add(String.valueOf(number));
        index++;
    }

    /**
     * Example: "a=? AND b=?" after add("x") and add(5) gives "a='x' AND b=5".
     */
    public String getStatementText(String statement)
    {
        return String.format(statement.replace("?", "%s"), logValues.toArray());
    }
}
