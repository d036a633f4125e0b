package com.calretro.pacs.services.settings.service.entitymanagers;

import mellevex.imsession.IMEnv;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

/**
 * Class for easier inserting records to the DB
 */
public class SQLBuilder {

    protected StringBuilder query = new StringBuilder();
    protected List<Object> params;
    protected boolean executed;

    public SQLBuilder(String tableName)
    {
        this.query.append("INSERT INTO " + tableName + " (");
        this.params = new LinkedList<>();
        this.executed = false;
    }

    public void addParam(String field, String value)
    {
        if(executed) return; //this shouldn't happen
        // A null value leaves the column out of the INSERT entirely, so the database default is
        // used instead of NULL.
        if(field == null || "".equals(field) || value == null) return; // don't add anything in this case
        this.query.append(field + ", ");
        this.params.add(value);
    }

    public void addParam(String field, int value)
    {
        if(executed) return; //this shouldn't happen
        if(field == null || "".equals(field)) return; // don't add anything in this case
        this.query.append(field + ", ");
        // The primitive overload always adds the column, since an int can never be null.
        this.params.add(new Integer(value));
    }

    public void addParam(String field, Integer value)
    {
        if(executed) return; //this shouldn't happen
        if(field == null || "".equals(field) || value == null) return; // don't add anything in this case
        this.query.append(field + ", ");
        this.params.add(value);
    }

    //the goal of this sql builder is to create DB statement only once
    public void execute() throws SQLException {
        if(executed) return; //this shouldn't happen
        executed = true;
        // With no parameters no statement is run, yet the builder still counts as executed.
        if(params.isEmpty()) return;
        // Drops the trailing ", " left by the last addParam. For example "INSERT INTO T (A, B, "
        // becomes "INSERT INTO T (A, B".
        query.delete(query.length()-2, query.length()); //remove last comma
        query.append(") VALUES (");
        // Writes one placeholder per parameter. For example, three parameters give "?, ?, ?)".
        for(int i=0; i< params.size() -1; ++i)
            query.append("?, ");
        query.append("?)");
        Connection con = IMEnv.getDB();
        try (PreparedStatement insert = con.prepareStatement(query.toString()))
        {
            for(int i=0; i< params.size(); ++i) {
                Object obj = params.get(i);
                // Only String and Integer are ever added by the addParam overloads.
                if(obj instanceof String)
                    insert.setString(i+1, (String) obj);
                else if(obj instanceof Integer)
                    insert.setInt(i+1, (Integer) obj);
            }
            insert.execute();
        }
    }
}
